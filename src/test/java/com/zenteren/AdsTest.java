/*
 * Checks the ad and purchase flow across the menu, game and high score screens. menuWithConsent
 * reaches the state where ads can appear: purchases are restored on the first resume, and the ad
 * controller is created on the second. The tests then cover an unpaid remove-ads purchase, banners
 * on each screen, an interstitial before the next screen opens, a banner click logged on process
 * pause, and a paid state that hides the remove-ads button and the banners. Log checks read the
 * EventLogger tag.
 */
package com.zenteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import app.core.MainActivity;

public class AdsTest extends AppTestBase {

    /** Opens the menu twice: the first resume restores purchases, the second creates consent. */
    static ActivityController<MenuActivity> menuWithConsent() {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        assertTrue(MainActivity.prefs.isPurchasesRestored());
        assertNull(MainActivity.adController);
        // After setup's single resume the controller is still null. Only a pause and a second
        // resume create it.
        menu.pause().resume();
        assertNotNull(MainActivity.adController);
        return menu;
    }

    static boolean logged(String text) {
        // Matches a substring against every message logged under EventLogger so far, so earlier
        // entries also count.
        return ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void removeAdsPurchaseEndsUnpaid() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        View removeAds = menu.findViewById(R.id.menuRemoveAdsButton);
        assertTrue(removeAds.isEnabled());
        // Confirming the purchase dialog counts one attempt. The purchase never completes, so the
        // app keeps its ads and the button stays visible.
        removeAds.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainActivity.prefs.getPurchaseAttempts());
        assertFalse(MainActivity.prefs.isAdFree());
        assertEquals(View.VISIBLE, removeAds.getVisibility());
    }

    @Test
    public void restoredPurchasesBringConsentThenBanners() {
        // Consent is made once through menuWithConsent. A fresh menu then holds an AdView as the
        // second child of its content and shows the ads notice. The game and high score screens
        // each get one banner view.
        menuWithConsent();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertTrue(((ViewGroup) menu.findViewById(R.id.content)).getChildAt(1) instanceof AdView);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menuAdsNotice).getVisibility());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) game.findViewById(R.id.banner_ad_container)).getChildCount());
        HighScoresActivity scores = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) scores.findViewById(R.id.banner_ad_container)).getChildCount());
    }

    @Test
    public void interstitialShowsThenTheNextScreenOpens() {
        MenuActivity menu = menuWithConsent().get();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("DIFFICULTY", "EXPERT");
        // Opens the EXPERT high scores from the menu after an interstitial. The logged line joins
        // the screen, the from text and the difficulty, and the started intent keeps the extras.
        MainActivity.adsHelper.openActivity(menu, HighScoresActivity.class, "From global highscores, OK", extras, Difficulty.EXPERT, false, true);
        assertTrue(logged("interstitial [MenuActivity] from=From global highscores, OK (EXPERT)"));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(HighScoresActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("EXPERT", next.getStringExtra("DIFFICULTY"));
    }

    /**
     * Android creates the manifest's ProcessLifecycleOwnerInitializer when the app starts, and each
     * process starts with no activity counted. Robolectric does neither, so the test does both.
     */
    static void startProcessLifecycle() throws Exception {
        // ProcessLifecycleOwner keeps one instance. Its private counters are set to zero through
        // reflection before the initializer provider is set up, as a fresh process would have
        // them.
        Object owner = ProcessLifecycleOwner.get();
        for (String counter : new String[] {"mStartedCounter", "mResumedCounter"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(owner, 0);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    @Test
    public void bannerClickIsLoggedOnTheNextProcessPause() throws Exception {
        startProcessLifecycle();
        // The menu is paused and stopped, so the game opened next is the only activity counted as
        // started when its banner is clicked.
        menuWithConsent().pause().stop();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        ((ViewGroup) game.get().findViewById(R.id.banner_ad_container)).getChildAt(0).performClick();
        // The click is not logged when it happens. It waits for the process pause, which
        // ProcessLifecycleOwner reports only after a delay; running the looper one second past
        // game.pause covers that delay.
        assertFalse(logged("ads_click"));
        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(logged("ads_click [GameActivity] from=Game"));
    }

    @Test
    public void paidHidesRemoveAdsAndBanners() {
        menuWithConsent();
        // A purchase with response OK marks the app ad-free. Screens opened afterwards hide the
        // remove-ads button, leave only one child in the menu content, and put no banner in the
        // game.
        MainActivity.gameHelper.onPurchasesUpdated(BillingClient.BillingResponseCode.OK,
                Collections.singletonList(new Purchase("order-1", "token-1", 1_700_000_000_000L)));
        assertTrue(MainActivity.prefs.isAdFree());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.menuRemoveAdsButton).getVisibility());
        assertEquals(1, ((ViewGroup) menu.findViewById(R.id.content)).getChildCount());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.banner_ad_container)).getChildCount());
    }
}
