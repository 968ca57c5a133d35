/*
 * Robolectric tests of the high score flow: entering a winning time, uploading it to a local
 * HighScoreServer, keeping it while offline and sending it later, paging and filtering the global
 * lists, and choosing the country code from a GeoServer or else the locale. A test that needs a
 * server starts it on the port that port gives for a URL key, stores it in a field, and the @After
 * method stops whichever servers were set. Asynchronous results are awaited with waitFor and a
 * condition, while dialogWithTitle and list reach the latest AlertDialog and the HighScoreAdapter
 * behind a ListView. Tests share process-wide state through MainActivity.prefs and the
 * "exampleminesweeper" shared preferences.
 */
package com.zenteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

import app.core.MainActivity;
import app.game.GameDialogs;
import app.highscores.HighScoreAdapter;
import app.scores.HighScoreRepository;
import standin.GeoServer;
import standin.HighScoreServer;

public class HighScoresTest extends AppTestBase {

    /**
     * Milliseconds in a day (24 * 60 * 60 * 1000 = 86,400,000), used to backdate entries, as with
     * now - 10 * DAY, so that they fall outside the current week's list.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Set only by startServer, so it stays null in tests that run without an upload server and
     * stopServers then skips it.
     */
    private HighScoreServer server;
    /**
     * Set by countryComesFromTheGeoServiceElseTheLocale; it is reset to null after a stop so that
     * stopServers does not stop the same server a second time.
     */
    private GeoServer geo;

    /**
     * Keeps the started server in the field as well as returning it, which is what lets
     * stopServers reach it after a failing test.
     */
    HighScoreServer startServer() throws Exception {
        server = HighScoreServer.start(port("highscores.url"));
        return server;
    }

    @After
    public void stopServers() {
        // Each field is checked separately because a test may start either server, both, or
        // neither.
        if (server != null) server.stop();
        if (geo != null) geo.stop();
    }

    /**
     * Waits until the latest AlertDialog exists and its title equals the given text, then returns
     * that dialog, so a test gets the dialog it asked for rather than an earlier one still on
     * record.
     */
    static AlertDialog dialogWithTitle(String title) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static HighScoreAdapter list(HighScoresActivity activity, int listId) {
        // The cast of the adapter yields null for a ListView with no adapter yet, which the
        // second-tab check relies on before it counts rows.
        return (HighScoreAdapter) ((ListView) activity.findViewById(listId)).getAdapter();
    }

    @Test
    public void aWinningTimeIsEnteredUploadedAndShownAsOwn() throws Exception {
        startServer();
        // A BEGINNER game is used so that a plain win is fast enough to become a new high score on
        // an empty server.
        GameActivity game = GameTest.start(new Intent().putExtra("DIFFICULTY", "BEGINNER"));
        // Set before the win so the name field of the entry dialog is prefilled with this name,
        // which the assertion below checks.
        MainActivity.prefs.setLastUsedName("Ann");
        GameTest.win(game);
        AlertDialog entry = dialogWithTitle("New high score!");
        // The dialog's view holds the name field as child 0 and the comment field as child 1.
        ViewGroup fields = (ViewGroup) shadowOf(entry).getView();
        assertEquals("Ann", ((EditText) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(1)).setText("first try");
        // The positive button uploads the entry and then starts the next activity.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The started activity is peeked and not consumed; its arrival marks the end of the
        // upload, so the server's first entry can be read.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        HighScoreServer.Entry saved = server.entries().get(0);
        assertEquals("Ann", saved.name);
        // A second name dialog for a fresh entry, with an empty callback, checks what a cleared
        // name turns into.
        GameDialogs.askNameAndComment(game, new HighScoreEntry(game), () -> { });
        EditText name = (EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        name.setText("");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's queued work before the stored name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a cleared name gives a player name", MainActivity.prefs.getLastUsedName().startsWith("PLAYER "));
        // The uploaded record carries the comment typed into the first dialog and the device id
        // from the preferences.
        assertEquals("first try", saved.comment);
        assertEquals(MainActivity.prefs.getDeviceId(), saved.deviceId);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at;
        // it carries the difficulty into the high score screen.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals("BEGINNER", next.getStringExtra("DIFFICULTY"));
        HighScoresActivity scores = Robolectric.buildActivity(HighScoresActivity.class, next).setup().get();
        waitFor(() -> list(scores, R.id.list1).getCount() == 1);
        // A row is built through the adapter to read its background color, which is how the own
        // entry's row is marked.
        View row = list(scores, R.id.list1).getView(0, null, scores.findViewById(R.id.list1));
        assertEquals(0xff000000, ((ColorDrawable) row.findViewById(R.id.highscore_item).getBackground()).getColor());
        // The won time is also kept on the device as the all-time top entry for BEGINNER.
        assertNotNull(HighScoreRepository.getTopEntry(game, Difficulty.BEGINNER, HighScoreListType.ALL_TIME_TOP));

        // The second game taps a cell at row 0, column 0 and lets 3000 ms pass before winning, so
        // its time is worse than the stored one and the game reports that there is no new high
        // score.
        GameActivity slower = GameTest.start(new Intent().putExtra("DIFFICULTY", "BEGINNER"));
        GameTest.tap(slower, 0, 0);
        GameTest.passTime(3000);
        GameTest.win(slower);
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals("Beginner: no new high score this time."));
    }

    @Test
    public void offlineScoreIsKeptAndSentWhenTheNetworkComesBack() throws Exception {
        // No server is started here, so the upload after the win fails and the score has to be
        // kept offline.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("DIFFICULTY", "EASY")).setup();
        // The dialog shown when the game starts is dismissed first so the win can proceed.
        ShadowDialog.getLatestDialog().dismiss();
        GameActivity game = controller.get();
        GameTest.win(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(HighScoresActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HighScoresActivity> scores = Robolectric.buildActivity(HighScoresActivity.class, next).setup();
        // The game is paused and stopped before the failure toast is awaited, as when the player
        // leaves it.
        controller.pause().stop();
        waitFor(() -> "Cannot connect to the high score server.".equals(ShadowToast.getTextOfLatestToast()));
        // The preference is -1 when absent, so a value of 0 or more means an offline score is
        // waiting to be sent.
        assertTrue(MainActivity.prefs.getPreferences().getFloat("offlineHighScoreScore", -1) >= 0);

        // The app goes to the background and comes back to the high scores
        scores.pause().stop().start().resume();
        // The server only comes up now, after the failed attempt and the return to the high score
        // screen.
        startServer();
        // Android hands a receiver the activity that registered it
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // A connectivity broadcast delivered to every registered receiver is what triggers the
            // resend of the kept score.
            receiver.broadcastReceiver.onReceive(scores.get(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Success means exactly one uploaded entry plus a dialog whose message contains "was
        // saved".
        waitFor(() -> server.entries().size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("was saved"));
        assertEquals("EASY", server.entries().get(0).difficulty);
        // After a successful send the preference is back to its absent value of -1, compared with
        // a delta of 0.
        assertEquals(-1, MainActivity.prefs.getPreferences().getFloat("offlineHighScoreScore", -1), 0);
    }

    @Test
    public void listsPageByTabWeekAndCountry() throws Exception {
        startServer();
        long now = System.currentTimeMillis();
        // 150 BEGINNER entries with times 10 + i, so P0 ranks first; i % 3 == 0 gives 50 FI
        // entries (i = 0, 3, ... 147), and P140 to P149 are ten days old, leaving 140 inside the
        // current week.
        for (int i = 0; i < 150; i++) {
            server.add("BEGINNER", i % 3 == 0 ? "FI" : "SE", "other", "P" + i, 10 + i, i < 140 ? now : now - 10 * DAY);
        }
        // Five EASY entries fill the second tab's list.
        for (int i = 0; i < 5; i++) {
            server.add("EASY", "SE", "other", "E" + i, 20 + i, now);
        }
        // The country code is stored before the activity starts so the country filter has FI to
        // show and use.
        RuntimeEnvironment.getApplication().getSharedPreferences("exampleminesweeper", 0).edit().putString("COUNTRY_CODE", "FI").commit();
        HighScoresActivity scores = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
        ListView list1 = scores.findViewById(R.id.list1);
        // The first page holds 100 entries, and the top one has position 1.
        waitFor(() -> list(scores, R.id.list1).getCount() == 100);
        assertEquals(1, list(scores, R.id.list1).getItem(0).position);

        // First visible row 95 with 5 rows visible out of 100 reaches the end of the list, which
        // loads the next page.
        shadowOf(list1).getOnScrollListener().onScroll(list1, 95, 5, 100);
        // Only 140 rows arrive because the weekly list leaves out the ten entries that are ten
        // days old.
        waitFor(() -> list(scores, R.id.list1).getCount() == 140);
        assertEquals(140, list(scores, R.id.list1).getItem(139).position);

        // The today checkbox switches to the all-time list, which reloads from a first page of 100
        // and clears loading before the next scroll.
        scores.findViewById(R.id.today).performClick();
        waitFor(() -> list(scores, R.id.list1).getCount() == 100 && scores.loading == false);
        shadowOf(list1).getOnScrollListener().onScroll(list1, 95, 5, 100);
        // The all-time list includes the backdated entries, for 150 in total.
        waitFor(() -> list(scores, R.id.list1).getCount() == 150);

        assertEquals("Only Finland", ((TextView) scores.findViewById(R.id.location)).getText().toString());
        scores.findViewById(R.id.countrycheck).performClick();
        // Filtering by FI keeps the 50 entries whose index is a multiple of 3, and the last of
        // them is still FI.
        waitFor(() -> list(scores, R.id.list1).getCount() == 50);
        assertEquals("FI", list(scores, R.id.list1).getItem(49).country);

        scores.findViewById(R.id.countrycheck).performClick();
        // Unchecking the country filter reloads the unfiltered list, starting again from a first
        // page of 100.
        waitFor(() -> list(scores, R.id.list1).getCount() == 100);
        ((TabHost) scores.findViewById(R.id.tabhost)).setCurrentTab(1);
        // The second tab shows the EASY list, whose adapter may still be null until the tab has
        // been shown.
        waitFor(() -> list(scores, R.id.list2) != null && list(scores, R.id.list2).getCount() == 5);
    }

    @Test
    public void firstPageCentersOnTheStoredEntryAndPagesUp() throws Exception {
        startServer();
        long now = System.currentTimeMillis();
        // 140 entries in the current week with times 10 + i, so list position equals i + 1.
        for (int i = 0; i < 140; i++) {
            server.add("BEGINNER", "SE", "other", "P" + i, 10 + i, now);
        }
        Gson gson = new Gson();
        // Entry 119 is copied through Gson into a HighScoreEntry and saved as the device's own
        // all-time top, so the first page is centered on it instead of starting at the top.
        HighScoreEntry own = gson.fromJson(gson.toJson(server.entries().get(119)), HighScoreEntry.class);
        own.date = new Date();
        own.type = HighScoreListType.ALL_TIME_TOP;
        HighScoreRepository.saveTopEntry(RuntimeEnvironment.getApplication(), own);

        HighScoresActivity scores = Robolectric.buildActivity(HighScoresActivity.class).setup().get();
        ListView list1 = scores.findViewById(R.id.list1);
        // The first page is awaited by its size of at least 71 rows with loading finished.
        waitFor(() -> list(scores, R.id.list1).getCount() >= 71 && !scores.loading);
        // The first page runs from 70 to 140; at its top, the 69 entries above it load
        shadowOf(list1).getOnScrollListener().onScroll(list1, 0, 5, list(scores, R.id.list1).getCount());
        waitFor(() -> list(scores, R.id.list1).getCount() == 140);
        // After loading upward the list holds all 140 entries and begins at position 1.
        assertEquals(1, list(scores, R.id.list1).getItem(0).position);
    }

    @Test
    public void countryComesFromTheGeoServiceElseTheLocale() throws Exception {
        geo = GeoServer.start(port("geo.url"), Collections.singletonMap("127.0.0.1", "FI"));
        Robolectric.buildActivity(MenuActivity.class).setup();
        waitFor(() -> "FI".equals(MainActivity.prefs.getCountryCode()));
        geo.stop();

        // freshProcess and cleared preferences make the next menu look up the country again
        // instead of reusing the stored one.
        freshProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("exampleminesweeper", 0).edit().clear().commit();
        // A reply of "Finland" is not taken as a code, so the country falls back to the locale's
        // country, US here.
        geo = GeoServer.start(port("geo.url"), Collections.singletonMap("127.0.0.1", "Finland"));
        Robolectric.buildActivity(MenuActivity.class).setup();
        waitFor(() -> "US".equals(MainActivity.prefs.getCountryCode()));
        geo.stop();
        geo = null;

        // With no geo server running at all, the locale's country US is used as well.
        freshProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("exampleminesweeper", 0).edit().clear().commit();
        Robolectric.buildActivity(MenuActivity.class).setup();
        waitFor(() -> "US".equals(MainActivity.prefs.getCountryCode()));

        // A locale without a country leaves none, and the next screen asks again
        RuntimeEnvironment.setQualifiers("fi");
        MainActivity.prefs.getPreferences().edit().clear().commit();
        Robolectric.buildActivity(MenuActivity.class).setup();
        // The stored code is an empty string and not absent, and that is what the next screen
        // takes as a reason to ask again.
        waitFor(() -> "".equals(MainActivity.prefs.getPreferences().getString("COUNTRY_CODE", null)));
        geo = GeoServer.start(port("geo.url"), Collections.singletonMap("127.0.0.1", "FI"));
        Robolectric.buildActivity(MenuActivity.class).setup();
        // With the geo server back, the second menu screen asks again and stores FI.
        waitFor(() -> "FI".equals(MainActivity.prefs.getCountryCode()));
    }
}
