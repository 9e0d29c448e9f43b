/*
 * Carries one eye entry as two string labels with plain accessors; both fields start null since
 * nothing initializes them, and the setters store whatever they are given.
 */
package com.braratro.chatapplication.VO;

public class EyesDetail {


    String eyes_name_english;
    String eyes_name_spanish;


    public String getEyes_name_english() {
        return eyes_name_english;
    }

    public void setEyes_name_english(String eyes_name_english) {
        this.eyes_name_english = eyes_name_english;
    }

    public String getEyes_name_spanish() {
        return eyes_name_spanish;
    }

    public void setEyes_name_spanish(String eyes_name_spanish) {
        this.eyes_name_spanish = eyes_name_spanish;
    }
}
