/*
 * One chat entry with its id, username and text, each starting as an empty string.
 */
package com.braratro.chatapplication.VO;

public class VoGetChatItem
{
    String id="",username="",text="";

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getText() {
        return text;
    }
}
