/*
 * Holds a list of VoSimilarPeopleItem entries with ten string fields, among them a code, a
 * message, completion and counter values. The list has no setter, so addPeople is the only way to
 * fill it. That method creates the list on first use and merges later batches, skipping usernames
 * already present. Every string field starts empty.
 */
package com.braratro.chatapplication.VO;

import java.io.Serializable;
import java.util.ArrayList;

public class VoSimilarPeople implements Serializable
{
    /**
     * Each starts as an empty string; values such as completion and requests_today are text, so
     * callers parse them before any numeric use.
     */
    String noProfilePic="",noProvince="",fewInterests="",completion="",crowned="",code="",num_notifications="",raffle_stars="",requests_today="",message="";
    /**
     * Null until the first addPeople call, so getPeople returns null on a fresh instance.
     */
    ArrayList<VoSimilarPeopleItem> people;

    public String getNoProfilePic() {
        return noProfilePic;
    }

    public void setNoProfilePic(String noProfilePic) {
        this.noProfilePic = noProfilePic;
    }

    public String getNoProvince() {
        return noProvince;
    }

    public void setNoProvince(String noProvince) {
        this.noProvince = noProvince;
    }

    public String getFewInterests() {
        return fewInterests;
    }

    public void setFewInterests(String fewInterests) {
        this.fewInterests = fewInterests;
    }

    public String getCompletion() {
        return completion;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public String getCrowned() {
        return crowned;
    }

    public void setCrowned(String crowned) {
        this.crowned = crowned;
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

    public ArrayList<VoSimilarPeopleItem> getPeople() {
        return people;
    }

    public void addPeople(ArrayList<VoSimilarPeopleItem> peoples)
    {
        // Creates the list lazily, so the first batch goes through the same merge loop as later
        // ones.
        if(this.people==null)
        {
            this.people=new ArrayList<>();
        }

        // Checks each incoming entry against every stored entry, so the cost grows with the
        // product of the two sizes: for example, 20 new entries against 100 stored ones take 2000
        // comparisons.
        for(int i=0;i<peoples.size();i++)
        {
            boolean isAdded=false;
            for(int j=0;j<this.people.size();j++)
            {
                // Matches on username ignoring case, so "User1" and "user1" count as the same
                // entry; an incoming entry with a null username throws NullPointerException here.
                if(peoples.get(i).getUsername().equalsIgnoreCase(this.people.get(j).getUsername()))
                {
                    isAdded=true;
                }
            }

            // Only entries with no match are appended. Because each accepted entry joins
            // this.people at once, a batch holding the same username twice keeps only the first
            // copy; for example, merging [a, A, b] into an empty list gives [a, b].
            if(!isAdded)
            this.people.add(peoples.get(i));
        }
    }



    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
