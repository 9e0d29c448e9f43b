/*
 * Pairs a VoProfileItemUpdate with six string fields: a username, a code, a message and three
 * count-like values. The strings start empty and the profile starts null, and every field is read
 * and written through plain accessors.
 */
package com.braratro.chatapplication.VO;

import java.io.Serializable;

public class VoProfileUpdate implements Serializable
{

    /**
     * Each string starts as an empty string, so unset values read back "" rather than null;
     * flowers and crowns are strings too, so any numeric use needs parsing.
     */
    String username="",flowers="",crowns="",crowned="",code="",message="";
    /**
     * Starts null and is replaced wholesale by setProfile; no copy is made.
     */
    VoProfileItemUpdate profile;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public VoProfileItemUpdate getProfile() {
        return profile;
    }

    public void setProfile(VoProfileItemUpdate profile) {
        this.profile = profile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFlowers() {
        return flowers;
    }

    public void setFlowers(String flowers) {
        this.flowers = flowers;
    }

    public String getCrowns() {
        return crowns;
    }

    public void setCrowns(String crowns) {
        this.crowns = crowns;
    }

    public String getCrowned() {
        return crowned;
    }

    public void setCrowned(String crowned) {
        this.crowned = crowned;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
