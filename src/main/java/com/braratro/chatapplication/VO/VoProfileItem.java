/*
 * Holds a profile's username, about_me, gender and interests. It is Serializable, so it can be put
 * in a Bundle or Intent. interests starts as an empty list, so a reply without it yields an empty
 * list, not null.
 */
package com.braratro.chatapplication.VO;

import java.io.Serializable;
import java.util.ArrayList;

public class VoProfileItem implements Serializable
{
    String username="",about_me="",gender="";
    ArrayList<String> interests=new ArrayList<>();

    public String getUsername() {
        return username;
    }

    public String getAbout_me() {
        return about_me;
    }

    public ArrayList<String> getInterests() {
        return interests;
    }

    public String getGender() {
        return gender;
    }
}
