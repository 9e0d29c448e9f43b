/*
 * Holds the own profile's editable fields, from name and birth date through appearance, country,
 * region and religion, plus the interests list. It is Serializable, so it can be passed between
 * screens in a Bundle. Reading is done through plain getters; gender is the only field that can be
 * changed locally.
 */
package com.braratro.chatapplication.VO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Own profile; date_of_birth comes as yyyy-MM-dd. interests is edited in place by FragmentProfileInfo.
 */
public class VoProfileItemUpdate implements Serializable
{
    /**
     * Every string starts empty, so a field the reply leaves out reads as an empty string rather
     * than null.
     */
    String username="",full_name="",occupation="",city="",gender="",date_of_birth="",picture="",pictureHTTP="",
            sexual_orientation="",country="",province="",usstate="",body_type="",eyes="",hair="",skin="",
            marital_status="",highest_school_level="",religion="";
    /**
     * getInterests returns this very list, not a copy, so changes made through it alter this
     * profile object.
     */
    ArrayList<String> interests=new ArrayList<>();

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getCity() {
        return city;
    }

    public String getGender() {
        return gender;
    }

    /**
     * This is the one setter, so a gender set here is what later readers of this object see.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getPicture() {
        return picture;
    }

    public String getPictureHTTP() {
        return pictureHTTP;
    }

    public String getSexual_orientation() {
        return sexual_orientation;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getUsstate() {
        return usstate;
    }

    public String getBody_type() {
        return body_type;
    }

    public String getEyes() {
        return eyes;
    }

    public String getHair() {
        return hair;
    }

    public String getSkin() {
        return skin;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getHighest_school_level() {
        return highest_school_level;
    }

    public String getReligion() {
        return religion;
    }

    public ArrayList<String> getInterests() {
        return interests;
    }
}
