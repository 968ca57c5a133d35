/*
 * Stand-in for Google Play Billing (no registry serves it).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);
}
