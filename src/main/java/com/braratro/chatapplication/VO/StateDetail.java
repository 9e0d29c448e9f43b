/*
 * Pairs a state label with a state code string through plain accessors; unset fields read back
 * null.
 */
package com.braratro.chatapplication.VO;

public class StateDetail {

    String state_english;
    String state_code;


    public String getState_english() {
        return state_english;
    }

    public void setState_english(String state_english) {
        this.state_english = state_english;
    }

    public String getState_code() {
        return state_code;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }
}
