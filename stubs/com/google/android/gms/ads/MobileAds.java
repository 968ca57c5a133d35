/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it). Ads load only once the SDK is
 * initialised.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
