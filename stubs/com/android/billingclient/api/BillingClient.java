/*
 * Stand-in for Google Play Billing (no registry serves it). There is no store here: the
 * connection is ready at once, a purchase flow always ends unpaid, and no purchase is owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class BillingClient {

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(BillingResponseCode.OK);
    }

    public boolean isReady() {
        return connected;
    }

    public int launchBillingFlow(Activity activity, String productId) {
        if (!connected) {
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }
        listener.onPurchasesUpdated(BillingResponseCode.USER_CANCELED, new ArrayList<Purchase>());
        return BillingResponseCode.OK;
    }

    public void queryPurchases(PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(
                connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED,
                new ArrayList<Purchase>());
    }

    public void endConnection() {
        connected = false;
    }
}
