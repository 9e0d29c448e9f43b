package com.braratro.chatapplication;

import android.app.Application;

/**
 * Tracks whether a screen of the app is in front, for MyFirebaseMessagingService.
 */
public class PiropazoApplication extends Application {

    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
