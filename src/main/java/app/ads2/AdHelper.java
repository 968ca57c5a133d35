package app.ads2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Date;
import java.util.List;

import app.core.MainActivity;

/**
 * The "remove ads" purchase: connects to billing, starts the purchase flow and restores owned
 * purchases. An owned purchase makes the game ad-free from its purchase time.
 */
public class AdHelper implements PurchasesUpdatedListener {

    public static final String REMOVE_ADS_PRODUCT = "remove_ads";

    private final MainActivity activity;
    private final BillingClient billingClient;
    private Runnable afterPurchase;

    public AdHelper(MainActivity activity) {
        this.activity = activity;
        billingClient = new BillingClient(activity.getApplicationContext(), this);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }
        });
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * Counts the attempt and opens the store's purchase flow. afterPurchase runs once the
     * purchase is owned.
     */
    public void startRemoveAdsFlow(String from, Runnable afterPurchase) {
        this.afterPurchase = afterPurchase;
        MainActivity.prefs.setPurchaseAttempts(MainActivity.prefs.getPurchaseAttempts() + 1);
        MainActivity.analytics.logEvent("remove_ads_start", EventParam.from, from);
        billingClient.launchBillingFlow(activity.getCurrentActivity(), REMOVE_ADS_PRODUCT);
    }

    /**
     * Restores the purchases the store says are owned; the restore is marked done once the store
     * has answered.
     */
    public void resume() {
        billingClient.queryPurchases(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    ownPurchases(purchases);
                    MainActivity.prefs.setPurchasesRestored(true);
                }
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            ownPurchases(purchases);
        } else {
            MainActivity.analytics.logEvent("remove_ads_unpaid", EventParam.value, Integer.toString(responseCode));
        }
    }

    private void ownPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            MainActivity.prefs.setLastAcknowledgedOrderId(purchase.getOrderId());
            MainActivity.prefs.setLastAcknowledgedPurchaseToken(purchase.getPurchaseToken());
            MainActivity.prefs.setAdFreeDate(new Date(purchase.getPurchaseTime()));
            if (afterPurchase != null) {
                afterPurchase.run();
                afterPurchase = null;
            }
        }
    }
}
