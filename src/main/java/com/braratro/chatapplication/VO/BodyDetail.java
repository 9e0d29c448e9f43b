/*
 * Holds one body-type entry as two string labels read and written through plain accessors; both
 * start as null because neither field has an initializer.
 */
package com.braratro.chatapplication.VO;

public class BodyDetail {

    String body_type_english;
    String body_type_spanish;


    public String getBody_type_english() {
        return body_type_english;
    }

    public void setBody_type_english(String body_type_english) {
        this.body_type_english = body_type_english;
    }

    public String getBody_type_spanish() {
        return body_type_spanish;
    }

    public void setBody_type_spanish(String body_type_spanish) {
        this.body_type_spanish = body_type_spanish;
    }
}
