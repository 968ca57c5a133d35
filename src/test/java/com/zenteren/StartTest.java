/*
 * Checks that the splash screen starts MenuActivity once both real time and the main looper's
 * clock have moved past its delay, and that the menu then sets up from that same intent.
 */
package com.zenteren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensMenuAfterItsDelay() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Thread.sleep(1700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // Building MenuActivity from the captured intent makes the test fail if the menu cannot
        // start with what the splash sent.
        Robolectric.buildActivity(MenuActivity.class, next).setup();
    }
}
