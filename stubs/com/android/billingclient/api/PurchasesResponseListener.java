/*
 * Stand-in for Google Play Billing (no registry serves it).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(int responseCode, List<Purchase> purchases);
}
