package app.ads2;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Created once the user's ad consent applies (purchases restored, not ad-free); it starts the ad
 * SDK, so banners and interstitials can load from then on.
 */
public class ConsentManager {

    public ConsentManager(Activity activity) {
        MobileAds.initialize(activity.getApplicationContext());
    }
}
