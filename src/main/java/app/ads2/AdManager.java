package app.ads2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenteren.GameActivity;
import com.zenteren.R;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;

import java.util.HashMap;
import java.util.Map;

import app.core.MainActivity;

/**
 * Picks each screen's layout and shows interstitials between screens while ads are enabled.
 */
public class AdManager {

    private final boolean adsDisabled;
    private final InterstitialAd interstitial;
    private Activity createdActivity;

    /**
     * adsDisabled turns every ad off whatever the purchase state.
     */
    public AdManager(Activity activity, boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
        this.createdActivity = activity;
        interstitial = new InterstitialAd(activity.getApplicationContext());
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // getLayoutId is asked from onCreate, so it follows the activity created last.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                createdActivity = created;
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    /**
     * The game screen's layout for GameActivity, the menu's for any other screen.
     */
    public int getLayoutId() {
        return createdActivity instanceof GameActivity ? R.layout.activity_game : R.layout.activity_menu;
    }

    public boolean isAdsEnabled() {
        return !adsDisabled && !MainActivity.prefs.isAdFree();
    }

    /**
     * finishActivity closes the activity once the ad is closed, without a transition when
     * noAnimation is set.
     */
    public void showInterstitial(final Activity activity, String from, Difficulty difficulty, final boolean finishActivity, final boolean noAnimation) {
        showThen(from, difficulty, new Runnable() {
            @Override
            public void run() {
                if (finishActivity) {
                    activity.finish();
                    if (noAnimation) {
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }
        });
    }

    /**
     * Shows an interstitial, then opens the screen with the given string extras.
     */
    public void openActivity(final Activity activity, Class<?> screen, String from, HashMap<String, String> extras, Difficulty difficulty, final boolean finishActivity, boolean noAnimation) {
        final Intent intent = new Intent(activity, screen);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        if (noAnimation) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        showThen(from, difficulty, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Runs next when the interstitial closes, or at once when none can be shown.
     */
    private void showThen(String from, Difficulty difficulty, final Runnable next) {
        if (isAdsEnabled() && MainActivity.adController != null) {
            if (!interstitial.isLoaded()) {
                interstitial.loadAd(new AdRequest.Builder().build());
            }
            if (interstitial.isLoaded()) {
                MainActivity.analytics.logEvent("interstitial", EventParam.from, from + " (" + difficulty + ")");
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        next.run();
                    }
                });
                interstitial.show();
                return;
            }
        }
        next.run();
    }
}
