/*
 * Holds a username with two counter-like values, all kept as strings; every field starts as an
 * empty string rather than null, and the class is Serializable.
 */
package com.braratro.chatapplication.VO;

import java.io.Serializable;

public class VoGetCounterItem implements Serializable
{
    String username="",sent="",counter="";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSent() {
        return sent;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }
}
