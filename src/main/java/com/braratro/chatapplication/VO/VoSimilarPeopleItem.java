/*
 * One person in a similar-people reply: username, picture URL, gender, crown, age, country,
 * location and tags. It is Serializable so it can travel in a Bundle or Intent. The strings, age
 * included, default to empty strings, but tags has no default and is null when the reply leaves it
 * out.
 */
package com.braratro.chatapplication.VO;

import java.io.Serializable;
import java.util.ArrayList;

public class VoSimilarPeopleItem implements Serializable
{
    String username="",pictureURL="",gender="",crown="",age="",country="",location="";
    ArrayList<String> tags;

    public String getUsername() {
        return username;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public String getGender() {
        return gender;
    }

    public String getCrown() {
        return crown;
    }

    public String getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public String getLocation() {
        return location;
    }

    public ArrayList<String> getTags() {
        return tags;
    }
}
