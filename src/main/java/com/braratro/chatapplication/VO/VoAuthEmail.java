/*
 * An authentication reply with a status code and a token.
 */
package com.braratro.chatapplication.VO;

public class VoAuthEmail
{
    String code="",token="";

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
