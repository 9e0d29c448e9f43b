/*
 * A chat reply: status code, message, last_id and the chat items. chats has no default and stays
 * null when the reply omits it.
 */
package com.braratro.chatapplication.VO;

import java.util.ArrayList;

public class VoGetChat
{
    String code="",message="",last_id="";
    ArrayList<VoGetChatItem> chats;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLast_id() {
        return last_id;
    }

    public ArrayList<VoGetChatItem> getChats() {
        return chats;
    }
}
