/*
 * A profile-save reply with a status code and message, both empty by default.
 */
package com.braratro.chatapplication.VO;

public class VoSaveProfile
{
    String code="",message="";

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
