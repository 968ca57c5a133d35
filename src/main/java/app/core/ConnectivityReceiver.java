/*
 * Listens for connectivity broadcasts and, when the device is connected and the receiving context
 * is a MainActivity, sends any stored offline high score on a background AsyncTask thread.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class ConnectivityReceiver extends BroadcastReceiver {

    boolean isOnline(Context context) {

        NetworkChecker checker = new NetworkChecker(context);

        if (checker.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(isOnline(context)) {

            if (context instanceof MainActivity) {

                final MainActivity activity = (MainActivity) context;

                // The saving flag is stored in preferences, so a send still marked as running
                // stops a second one from being queued by overlapping broadcasts.
                if (!MainActivity.prefs.isSavingOfflineScore()) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.prefs.submitOfflineHighScore(activity);
                        }
                    });
                }
            }
        }
    }
}
