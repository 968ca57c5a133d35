/*
 * Stand-in for Google Play Billing (no registry serves it): one owned purchase.
 */
package com.android.billingclient.api;

public class Purchase {

    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;

    /**
     * Takes the values directly, unlike Play Billing's Purchase, which parses them from purchase
     * JSON and a signature.
     */
    public Purchase(String orderId, String purchaseToken, long purchaseTime) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
