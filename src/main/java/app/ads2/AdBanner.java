package app.ads2;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.core.AdClickTracker;
import app.core.MainActivity;

/**
 * Adds a banner to a screen's container while ads are enabled.
 */
public class AdBanner {

    /**
     * A click on the banner sets the ad click state, so the next process pause logs "ads_click"
     * with this from label.
     */
    public static void load(Activity activity, LinearLayout container, String adUnitId, final String from) {
        if (container == null || !isEnabled()) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                AdClickTracker.setAdClickState(true, from);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        container.addView(adView);
    }

    /**
     * Banners show once consent is in place and while the ads are not removed.
     */
    public static boolean isEnabled() {
        return MainActivity.adController != null && MainActivity.adsHelper.isAdsEnabled();
    }
}
