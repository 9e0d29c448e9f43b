/*
 * Holds one hair entry as two string labels exposed through plain getters and setters; the setters
 * accept any value, and unset fields read back null.
 */
package com.braratro.chatapplication.VO;

public class HairDetail {

    String hair_name_english;
    String hair_name_spanish;


    public String getHair_name_english() {
        return hair_name_english;
    }

    public void setHair_name_english(String hair_name_english) {
        this.hair_name_english = hair_name_english;
    }

    public String getHair_name_spanish() {
        return hair_name_spanish;
    }

    public void setHair_name_spanish(String hair_name_spanish) {
        this.hair_name_spanish = hair_name_spanish;
    }
}
