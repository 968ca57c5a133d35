/*
 * Runs the app from the splash screen to the menu under Robolectric with native graphics. Before
 * that, it starts a local high score server and a local geo server on the ports taken from the
 * highscores.url and geo.url system properties; the geo server maps the loopback client to a fixed
 * country code. Once the country code arrives, it prints the code, the menu's class name and every
 * visible non-empty text. It then renders the menu's decor view into target/menu.png.
 */
package com.zenteren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;

import app.core.MainActivity;
import standin.GeoServer;
import standin.HighScoreServer;

/**
 * Starts the stand-in servers, then the program as its launcher would, under Robolectric: the
 * splash screen, then the menu. Prints the texts on the screen and saves it as target/menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // The stand-in servers answer at the addresses that the settings in pom.xml give
        HighScoreServer.start(URI.create(System.getProperty("highscores.url")).getPort());
        GeoServer.start(URI.create(System.getProperty("geo.url")).getPort(), Collections.singletonMap("127.0.0.1", "FI"));

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Both real time and the main looper's clock advance 1.6 s. This lets work that the splash
        // screen posts with a delay of up to that length run before its next started intent is
        // read and used to build the menu.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Polls at most 100 times, 50 ms apart, so about 5 s in all, until prefs hold a country
        // code. Draining the looper on each pass lets results posted to the main thread land. If
        // no code arrives, the run goes on and prints an empty country.
        for (int i = 0; i < 100 && MainActivity.prefs.getCountryCode().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Country: " + MainActivity.prefs.getCountryCode());
        System.out.println("Screen: " + menu.getClass().getSimpleName());
        View root = menu.getWindow().getDecorView();
        printTexts(root);
        // Native graphics mode is what lets draw produce real pixels. The quality value 100 has no
        // effect on lossless PNG output.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/menu.png");
    }

    /**
     * Walks the view tree depth first. A view that is not shown skips its whole subtree, and a
     * disabled text view is printed with "(disabled)" after its text.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
