/*
 * Holds app-wide names and mutable globals: the shared-preferences file name and its keys, the
 * service base address, and static fields that any class can read or overwrite.
 */
package com.braratro.chatapplication.utilities;

public class Constant {

    //Shared Preference Constant

    public static String PREFS_NAME = "Chat_Application_Preferences";

    /**
     * Each PREFS_ key names one entry in the PREFS_NAME file, so renaming a key loses any value
     * stored under the old name.
     */
    public static String PREFS_USER_ID        = "pref_user_id";
    public static String PREFS_FIRST_NAME     = "pref_firstName";
    public static String PREFS_LAST_NAME      = "pref_lastName";
    public static String PREFS_EMAIL          = "pref_email";
    public static String PREFS_PHONE_NUMBER   = "pref_phoneNumber";
    public static String PREFS_ACCESS_TOKEN   = "pref_access_token";
    public static String PREFS_ROLE_ID        = "pref_role_id";
    public static String PREFS_DEVICE_TOKEN   = "pref_device_token";


    public static String MAIN_URL     = "https://chat-service.example";

    /**
     * These are not final, so they act as process-wide shared state and return to these values
     * when the process restarts.
     */
    public static boolean isLanguageChange = false;
    public static String String_Filter = "";

    public static String TOKEN = "";
}
