/*
 * Stand-in for Google Analytics for Android (no registry serves it): a tracker that writes each
 * hit it is sent to the log, with the screen name set last.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", name + " [" + screenName + "] " + hit);
    }
}
