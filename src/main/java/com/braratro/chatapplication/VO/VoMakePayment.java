/*
 * A payment reply with a status code and message, both empty by default.
 */
package com.braratro.chatapplication.VO;

public class VoMakePayment
{
    String code="",message="";

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
