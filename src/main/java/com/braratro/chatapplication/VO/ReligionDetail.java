/*
 * Pairs a religion code string with one name string through plain accessors that do no checks;
 * both fields start null because neither has an initializer.
 */
package com.braratro.chatapplication.VO;

public class ReligionDetail {

    String religion_name_code;
    String religion_name_english;


    public String getReligion_name_english() {
        return religion_name_english;
    }

    public void setReligion_name_english(String religion_name_english) {
        this.religion_name_english = religion_name_english;
    }

    public String getReligion_name_code() {
        return religion_name_code;
    }

    public void setReligion_name_code(String religion_name_code) {
        this.religion_name_code = religion_name_code;
    }
}
