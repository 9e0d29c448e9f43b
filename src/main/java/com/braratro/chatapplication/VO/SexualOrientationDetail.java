/*
 * Holds one entry of the sexual-orientation list that MainActivity builds in onCreate, with one
 * instance per index of three parallel string arrays. The entry is filled only through its setters
 * and read back through the getters.
 */
package com.braratro.chatapplication.VO;

/**
 * Sexual orientation label in English and Spanish with the code the server stores.
 */
public class SexualOrientationDetail {

    String sexual_orientation;
    String sexual_orientation_spanish;
    String sexual_orientation_code;


    public String getSexual_orientation() {
        return sexual_orientation;
    }

    public void setSexual_orientation(String sexual_orientation) {
        this.sexual_orientation = sexual_orientation;
    }

    public String getSexual_orientation_spanish() {
        return sexual_orientation_spanish;
    }

    public void setSexual_orientation_spanish(String sexual_orientation_spanish) {
        this.sexual_orientation_spanish = sexual_orientation_spanish;
    }

    public String getSexual_orientation_code() {
        return sexual_orientation_code;
    }

    public void setSexual_orientation_code(String sexual_orientation_code) {
        this.sexual_orientation_code = sexual_orientation_code;
    }
}
