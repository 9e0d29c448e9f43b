/*
 * Groups a code, a message and several counters, all held as strings, with a list of VoMatchesItem
 * entries. Because the counters are strings, callers must parse them before doing arithmetic.
 * setPeople replaces the list reference, while addPeople appends to whatever list is already
 * stored.
 */
package com.braratro.chatapplication.VO;

import java.io.Serializable;
import java.util.ArrayList;

public class VoMatches implements Serializable
{
        /**
         * Every string field starts as an empty string, so its getter returns "" rather than null
         * until a setter stores something else.
         */
        String code="",likeCounter="",waitingCounter="",matchCounter="",num_notifications="",raffle_stars="",requests_today="",message="";
        /**
         * Has no initializer and stays null until setPeople runs; getPeople then returns that same
         * list reference, so changes made through it show up here.
         */
        ArrayList<VoMatchesItem> people;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLikeCounter() {
        return likeCounter;
    }

    public void setLikeCounter(String likeCounter) {
        this.likeCounter = likeCounter;
    }

    public String getWaitingCounter() {
        return waitingCounter;
    }

    public void setWaitingCounter(String waitingCounter) {
        this.waitingCounter = waitingCounter;
    }

    public String getMatchCounter() {
        return matchCounter;
    }

    public void setMatchCounter(String matchCounter) {
        this.matchCounter = matchCounter;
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

    public ArrayList<VoMatchesItem> getPeople() {
        return people;
    }

    public void setPeople(ArrayList<VoMatchesItem> people) {
        this.people = people;
    }

    /**
     * Appends every entry of the given list to the stored one, keeping order and duplicates;
     * setPeople must have run first, because the list starts null.
     */
    public void addPeople(ArrayList<VoMatchesItem> people)
    {
        this.people.addAll(people);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
