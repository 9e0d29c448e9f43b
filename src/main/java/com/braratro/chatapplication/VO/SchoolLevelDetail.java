/*
 * Carries one school-level entry as two string labels with plain getters and setters; neither
 * field is initialized, so each reads back null until it is set.
 */
package com.braratro.chatapplication.VO;

public class SchoolLevelDetail {

    String school_level_english;
    String school_level_spanish;


    public String getSchool_level_english() {
        return school_level_english;
    }

    public void setSchool_level_english(String school_level_english) {
        this.school_level_english = school_level_english;
    }

    public String getSchool_level_spanish() {
        return school_level_spanish;
    }

    public void setSchool_level_spanish(String school_level_spanish) {
        this.school_level_spanish = school_level_spanish;
    }
}
