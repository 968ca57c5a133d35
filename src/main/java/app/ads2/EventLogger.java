package app.ads2;

import android.app.Activity;
import android.util.Log;

/**
 * Writes analytics events to the log under the tag "EventLogger", each with the screen it came
 * from.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";

    private Activity activity;

    public EventLogger(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity last set is named as the screen of the following events.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void logEvent(String name, EventParam param, String value) {
        Log.i(TAG, name + " [" + activity.getClass().getSimpleName() + "] " + param + "=" + value);
    }

    public void logEventWithParam(String name, EventParam param, String value) {
        logEvent(name, param, value);
    }
}
