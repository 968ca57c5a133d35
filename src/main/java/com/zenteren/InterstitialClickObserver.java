/*
 * Logs an "ads_click" event with its source name each time an observed lifecycle pauses while
 * click tracking is on; setClickTracking sets both values in static fields shared by every
 * instance.
 */
package com.zenteren;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.App;

public class InterstitialClickObserver implements LifecycleObserver {
    private static boolean trackingEnabled;
    private static String sourceName;
    private static App host;

    public InterstitialClickObserver(App host) {
        InterstitialClickObserver.host = host;
    }

    public static void setClickTracking(boolean _trackingEnabled, String _sourceName) {
        trackingEnabled = _trackingEnabled;
        sourceName = _sourceName;
    }

    // Pausing while tracking is enabled means the user left through an ad click.
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public static void onPause() {
        // The flag defaults to false, so nothing is logged until setClickTracking enables it.
        if (trackingEnabled)
            App.instance.logEvent("ads_click", "from", sourceName);
    }
}
