package com.zenteren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Each test is a fresh start of the app: the statics that the app keeps for the process are
 * cleared, since Robolectric keeps them from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshProcess() throws Exception {
        for (String name : new String[] {"app.core.MainActivity", "app.core.CountryDetector", "app.core.AdClickTracker", "unnamed.SessionHolder"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    /** Lets timers, background work and the servers answer until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The port of a service address setting, where the tests start its stand-in server. */
    public static int port(String setting) {
        return URI.create(System.getProperty(setting)).getPort();
    }
}
