/*
 * Carries one civil-status entry as two string labels with plain getters and setters; neither
 * field is initialized, so each reads back null until its setter runs.
 */
package com.braratro.chatapplication.VO;

public class CivilStatusDetail {

    String civil_status_english;
    String civil_status_spanish;


    public String getCivil_status_english() {
        return civil_status_english;
    }

    public void setCivil_status_english(String civil_status_english) {
        this.civil_status_english = civil_status_english;
    }

    public String getCivil_status_spanish() {
        return civil_status_spanish;
    }

    public void setCivil_status_spanish(String civil_status_spanish) {
        this.civil_status_spanish = civil_status_spanish;
    }
}
