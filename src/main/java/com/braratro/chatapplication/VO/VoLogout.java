/*
 * A logout reply, of which only the status code is read.
 */
package com.braratro.chatapplication.VO;

public class VoLogout
{
    String code="";

    public String getCode() {
        return code;
    }
}
