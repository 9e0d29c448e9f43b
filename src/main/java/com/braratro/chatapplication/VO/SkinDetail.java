/*
 * Holds one skin entry as two string labels read and written through plain accessors; both start
 * as null, and the setters keep whatever they receive.
 */
package com.braratro.chatapplication.VO;

public class SkinDetail {

    String skin_name_english;
    String skin_name_spanish;


    public String getSkin_name_english() {
        return skin_name_english;
    }

    public void setSkin_name_english(String skin_name_english) {
        this.skin_name_english = skin_name_english;
    }

    public String getSkin_name_spanish() {
        return skin_name_spanish;
    }

    public void setSkin_name_spanish(String skin_name_spanish) {
        this.skin_name_spanish = skin_name_spanish;
    }
}
