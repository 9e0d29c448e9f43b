/*
 * A lookup reply: status code, the newuser value kept as a string, and a message.
 */
package com.braratro.chatapplication.VO;

public class VoLookupEmail
{
    String code="",newuser="",message="";

    public String getCode() {
        return code;
    }

    public String getNewuser() {
        return newuser;
    }

    public String getMessage() {
        return message;
    }
}
