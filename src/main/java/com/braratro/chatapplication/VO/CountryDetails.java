/*
 * Carries one country entry: two name strings, a code string and an int flag value, all set and
 * read through plain accessors without any checks.
 */
package com.braratro.chatapplication.VO;

public class CountryDetails {

    String country_name_english,country_name_spanish,country_code;

    /**
     * Typed as an int, unlike the rest; left unset it reads back 0, while the three string fields
     * read back null.
     */
    int country_flag;

    public String getCountry_name_english() {
        return country_name_english;
    }

    public void setCountry_name_english(String country_name_english) {
        this.country_name_english = country_name_english;
    }

    public String getCountry_name_spanish() {
        return country_name_spanish;
    }

    public void setCountry_name_spanish(String country_name_spanish) {
        this.country_name_spanish = country_name_spanish;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public int getCountry_flag() {
        return country_flag;
    }

    public void setCountry_flag(int country_flag) {
        this.country_flag = country_flag;
    }
}
