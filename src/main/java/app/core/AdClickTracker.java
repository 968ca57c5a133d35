/*
 * Remembers in static fields whether an ad was clicked and under which label. On each
 * process-level pause it logs an ads_click analytics event with that label. The flag is not
 * cleared here, so every pause logs again until setAdClickState changes it.
 */
package app.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.ads2.EventParam;

public class AdClickTracker implements LifecycleObserver {

    private static boolean adClicked;
    private static MainActivity activity;
    private static String adClickLabel;

    public AdClickTracker(MainActivity activity) {
        this.activity = activity;
    }

    public static void setAdClickState(boolean state, String label) {
        adClicked = state;
        adClickLabel = label;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public static void onPause() {
        if (adClicked) {
            MainActivity.analytics.logEventWithParam("ads_click", EventParam.from, adClickLabel);
        }
    }
}
