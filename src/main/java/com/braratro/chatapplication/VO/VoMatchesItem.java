package com.braratro.chatapplication.VO;

import java.io.Serializable;

/**
 * One match row; type is LIKE, WAITING or MATCH, matched_on is yyyy-MM-dd HH:mm:ss. counter is the
 * local unread count.
 */
public class VoMatchesItem implements Serializable
{
    String username="",picture="",pictureURL="",gender="",type="",matched_on="",time_left="";
    int counter;

    public String getUsername() {
        return username;
    }

    public String getPicture() {
        return picture;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public String getGender() {
        return gender;
    }

    public String getType() {
        return type;
    }

    public String getMatched_on() {
        return matched_on;
    }

    public String getTime_left() {
        return time_left;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
