/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it): the ad events its callers
 * listen for. Every method is a no-op until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** The user clicked the ad and left the app. */
    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
