/*
 * A reply with a status code, a message and counter items. Unlike the strings, items is null when
 * absent.
 */
package com.braratro.chatapplication.VO;

import java.util.ArrayList;

public class VoGetCounter
{
    String code="",message="";
    ArrayList<VoGetCounterItem> items;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<VoGetCounterItem> getItems() {
        return items;
    }
}
