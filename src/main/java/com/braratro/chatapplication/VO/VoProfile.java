/*
 * Groups one VoProfileItem, a list of site strings and eight string fields, among them a code, a
 * message and several counters. Every string field starts as an empty string, while the profile
 * and the site list start null and are filled only through their setters. The getters return the
 * stored references directly, with no copying.
 */
package com.braratro.chatapplication.VO;

import java.io.Serializable;
import java.util.List;

public class VoProfile implements Serializable
{
    /**
     * Values such as completion, ownProfile and friend are typed as strings, so callers must parse
     * or compare the text; each one starts as an empty string.
     */
    String message="",completion="",ownProfile="",friend="",code="",num_notifications="",raffle_stars="",requests_today="";
    /**
     * Null until setProfile runs; getProfile hands back this same object.
     */
    VoProfileItem profile;
    /**
     * Null until setSites runs, so iterating getSites() on a fresh instance throws
     * NullPointerException.
     */
    List<String> sites;
    public VoProfileItem getProfile() {
        return profile;
    }

    public void setProfile(VoProfileItem profile) {
        this.profile = profile;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCompletion() {
        return completion;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public String getOwnProfile() {
        return ownProfile;
    }

    public void setOwnProfile(String ownProfile) {
        this.ownProfile = ownProfile;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNum_notifications() {
        return num_notifications;
    }

    public void setNum_notifications(String num_notifications) {
        this.num_notifications = num_notifications;
    }

    public String getRaffle_stars() {
        return raffle_stars;
    }

    public void setRaffle_stars(String raffle_stars) {
        this.raffle_stars = raffle_stars;
    }

    public String getRequests_today() {
        return requests_today;
    }

    public void setRequests_today(String requests_today) {
        this.requests_today = requests_today;
    }

    public List<String> getSites() {
        return sites;
    }

    public void setSites(List<String> sites) {
        this.sites = sites;
    }
}
