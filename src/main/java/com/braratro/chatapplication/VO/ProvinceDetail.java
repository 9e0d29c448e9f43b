/*
 * Pairs a province label with a province code string, both exposed through plain accessors; unset
 * fields read back null.
 */
package com.braratro.chatapplication.VO;

public class ProvinceDetail {

    String province_english;
    String province_code;



    public String getProvince_english() {
        return province_english;
    }

    public void setProvince_english(String province_english) {
        this.province_english = province_english;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }
}
