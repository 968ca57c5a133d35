/*
 * Hosts the game and sets up app-wide objects kept in static fields: preferences, analytics, ad
 * helpers, a Volley queue and an ad-click observer. Each is created only when its field is still
 * null, so recreated activities reuse them. onCreate also loads or looks up the country code,
 * applies a Norwegian locale and registers the connectivity receiver that retries the offline high
 * score. startedActivityCount rises in onStart and falls in onStop, and it decides when queued
 * requests are cancelled, the ad helper is destroyed and the offline-save flag is cleared.
 */
package app.core;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

import app.ads2.AdHelper;
import app.ads2.AdManager;
import app.ads2.ConsentManager;
import app.ads2.EventLogger;

public class MainActivity extends Activity {

    /**
     * Set in onResume, so getCurrentActivity returns the most recently resumed instance, which
     * need not be the one it is called on.
     */
    private static MainActivity instance;

    public static AdManager adsHelper;

    public static EventLogger analytics;

    public static GamePrefs prefs;

    public static AdHelper gameHelper;

    public static ConsentManager adController;

    public static AdClickTracker adClickTracker;

    public static Runnable pendingAction;

    protected static RequestQueue requestQueue;

    public static String countryCode;

    /**
     * Number of started but not yet stopped instances; zero means none is on screen.
     */
    protected static int startedActivityCount;

    private ConnectivityReceiver connectivityReceiver;

    // Uses Norwegian resources for every Norwegian language variant
    private void applyNorwegianLocale() {
        Locale currentLocale = getResources().getConfiguration().locale;

        if(currentLocale.getLanguage().equals("no") ||
           currentLocale.getLanguage().equals("nb") ||
           currentLocale.getLanguage().equals("nn")) {

            // Any of no, nb or nn is mapped to no_NO. The new Configuration carries only the
            // locale and is applied to the base context's resources.
            Locale locale = new Locale("no", "NO");
            Configuration config = new Configuration();
            config.locale = locale;
            Resources res = getBaseContext().getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    private void registerConnectivityReceiver() {
        // The null check keeps onCreate and onStart, which both call this, from registering a
        // second receiver for the same instance.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void detectCountry() {
        countryCode = prefs.getCountryCode();

        if (countryCode.isEmpty()) {
            // The network lookup runs only while no code is saved. The callback saves the code, so
            // later launches skip the request.
            new CountryDetector().requestCountry(this, new CountryCallback() {
                @Override
                public void onCountryDetected(String countryCode) {
                    prefs.setCountryCode(countryCode);
                    MainActivity.countryCode = countryCode;

                }
            });
        }
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }
    /**
     * Consent handling is created once, and only after purchases were restored for a user who is
     * not ad-free. Because onResume calls this, it is retried on each resume until those
     * conditions hold.
     */
    public void initAdController() {
        if (adController == null &&
            MainActivity.prefs.isPurchasesRestored() &&
            !MainActivity.prefs.isAdFree()) {

                adController = new ConsentManager(this);
        }
    }

    public MainActivity getCurrentActivity() {
        return instance;
    }

    public boolean isDebuggable() {
        return 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Attached to the process lifecycle, so the tracker's onPause fires when the whole app
        // goes to the background, not on each activity pause.
        if (adClickTracker == null) {
            adClickTracker = new AdClickTracker(this);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(adClickTracker);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        if (prefs == null) {
            prefs = new GamePrefs(this);
            // Migration runs as soon as the preferences object exists, before detectCountry and
            // the other setup read settings from it.
            prefs.migrateFromLegacyPrefs();
            unnamed.SessionHolder.tierProvider = prefs;
        }

        if (analytics == null) {
            analytics = new EventLogger(this);
        }

        if (adsHelper == null) {
            adsHelper = new AdManager(this, false);
        }


        detectCountry();
        applyNorwegianLocale();
        registerConnectivityReceiver();



        // The saving flag lives in preferences, so one left set by a process that died mid-send
        // would block every later offline submission; it is cleared on each create.
        prefs.setSavingOfflineScore(false);
        if (gameHelper == null) {
            gameHelper = new AdHelper(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The shared helper is destroyed only when no instance is still started.
        if (gameHelper != null && startedActivityCount == 0) {
            gameHelper.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        instance = this;

        initAdController();

        if (gameHelper != null && !prefs.isAdFree()) {
            gameHelper.resume();
        }

        analytics.setActivity(this);

        // The action runs once and is then cleared, so an action that stores a new pendingAction
        // from inside run has it overwritten with null.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startedActivityCount++;
        registerConnectivityReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivityCount--;

        // Unregistered on every stop and registered again in onStart, so connectivity broadcasts
        // arrive only while this instance is started.
        if (connectivityReceiver != null) {
            unregisterConnectivityReceiver();
        }

        if (requestQueue != null && startedActivityCount == 0) {
           // Volley's cancelAll with this instance as tag cancels only queued requests tagged with
           // it, and only once the last started instance stops.
           requestQueue.cancelAll(this);
        }

        if (startedActivityCount == 0) {
            // Also clears the saving flag when no instance is started, so a later broadcast can
            // start a new submission.
            MainActivity.prefs.setSavingOfflineScore(false);
        }
    }
}
