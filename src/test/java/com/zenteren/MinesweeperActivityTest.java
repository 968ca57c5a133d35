/*
 * Robolectric tests drive MinesweeperActivity through its state objects (splash, menu, game, high
 * scores) by clicking views, touching the MinesweeperView with GameTest.touch, and reading the
 * GameBoard. menu builds the activity and switches it to MenuState, board reads GameState's
 * private gameBoard by reflection, and closed finds the next closed cell to touch. Tests that need
 * the network start HighScoreServer and GeoServer on ports from port and stop them in finally
 * blocks. Game time is advanced with GameTest.passTime or by idling the main Looper's shadow.
 */
package com.zenteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenteren.states.MenuState;
import com.zenteren.states.SplashScreenState;
import com.zenteren.states.game.GameBoard;
import com.zenteren.states.game.GameState;
import com.zenteren.states.game.MinesweeperView;
import com.zenteren.states.highscores.HighScoresState;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.scores.HighScoreRepository;
import standin.GeoServer;
import standin.HighScoreServer;

/**
 * The earlier front end: MinesweeperActivity and its states.
 */
public class MinesweeperActivityTest extends AppTestBase {

    /**
     * Sets MenuState right away, so a test does not have to wait through the splash state first.
     */
    static MinesweeperActivity menu() {
        MinesweeperActivity activity = Robolectric.buildActivity(MinesweeperActivity.class).setup().get();
        activity.setState(new MenuState());
        return activity;
    }

    static GameBoard board(GameState game) throws Exception {
        // Reflection reaches the private field; a rename of gameBoard makes this throw
        // NoSuchFieldException.
        Field field = GameState.class.getDeclaredField("gameBoard");
        field.setAccessible(true);
        return (GameBoard) field.get(game);
    }

    /** The first closed cell that is (or is not) a mine. */
    static int[] closed(GameBoard board, boolean mine) {
        // Scans in row-major order, so the match nearest the top-left wins; it returns null when
        // no closed cell of that kind is left, which ends the win loop in
        // aHighScoreWinAsksTheNameSavesItAndOpensTheHighScores.
        for (int r = 0; r < board.height; r++) {
            for (int c = 0; c < board.width; c++) {
                if (board.status[r][c] == board.CLOSED && (board.tiles[r][c] == board.MINE) == mine) return new int[] {r, c};
            }
        }
        return null;
    }

    @Test
    public void startsOnTheSplashStateThenTheMenuState() throws Exception {
        MinesweeperActivity activity = Robolectric.buildActivity(MinesweeperActivity.class).setup().get();
        assertTrue(activity.state instanceof SplashScreenState);
        // The splash state moves on to the menu by itself; with no saved game, Continue is GONE.
        waitFor(() -> activity.state instanceof MenuState);
        assertEquals(View.GONE, activity.findViewById(R.id.Continue).getVisibility());
    }

    @Test
    public void newGameIsPlayedToALoss() throws Exception {
        MinesweeperActivity activity = menu();
        activity.findViewById(R.id.newgame).performClick();
        // Item 3 of the difficulty list starts an EXPERT game.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(3);
        GameState game = (GameState) activity.state;
        assertEquals(Difficulty.EXPERT, game.difficulty);
        MinesweeperView view = activity.findViewById(R.id.mw);
        // The last argument of GameTest.touch is how long the press lasts: 0 is a tap and 600 a
        // long press.
        GameTest.touch(view, 5, 5, 0);
        GameBoard board = board(game);
        assertEquals(board.VISIBLE, board.status[5][5]);
        GameTest.passTime(1000);
        // The timer starts with the first move, so after 1000 ms it no longer shows "0.0".
        assertNotEquals("the timer runs from the first move", "0.0", game.timeTextView.getText().toString());

        int[] mine = closed(board, true);
        GameTest.touch(view, mine[0], mine[1], 600);
        assertEquals("a long press flags", board.FLAGGED, board.status[mine[0]][mine[1]]);
        // One flag lowers the three-digit mine counter by one, to "098".
        assertEquals("098", game.minesTextView.getText().toString());
        ImageButton flag = activity.findViewById(R.id.flag);
        // Flag mode is on while the button shows its pushed drawable; a tap in this mode toggles
        // the flag instead of opening the cell.
        flag.performClick();
        assertEquals(R.drawable.flag_btn_pushed, GameTest.drawableId(flag));
        GameTest.touch(view, mine[0], mine[1], 0);
        assertEquals("a tap in flag mode unflags", board.CLOSED, board.status[mine[0]][mine[1]]);
        // Flag mode is turned off again so that the next tap on the mine opens it.
        flag.performClick();

        int mode = view.modeIndex;
        activity.findViewById(R.id.zoom).performClick();
        // Zoom cycles through three modes, from 2 back to 0, and the new mode is saved as
        // "zoomMode" in the activity's preferences.
        assertEquals((mode + 1) % 3, view.modeIndex);
        assertEquals(view.modeIndex, activity.getPreferences(0).getInt("zoomMode", -1));

        // Opening a mine ends the game: the cell is EXPLODED and the new-game button shows the
        // losing face.
        GameTest.touch(view, mine[0], mine[1], 0);
        assertTrue(game.finished);
        assertEquals(board.EXPLODED, board.status[mine[0]][mine[1]]);
        assertEquals(R.drawable.facelose, GameTest.drawableId((ImageButton) activity.findViewById(R.id.newgame)));
        assertSame("the interstitial's route stays in the game", game, activity.state);
    }

    @Test
    public void theGameTimeLeavesOutStopsAndTheTimeBeforeTheStart() throws Exception {
        ActivityController<MinesweeperActivity> controller = Robolectric.buildActivity(MinesweeperActivity.class).setup();
        MinesweeperActivity activity = controller.get();
        activity.setState(new GameState(activity, Difficulty.INTERMEDIATE));
        GameState game = (GameState) activity.state;
        MinesweeperView view = activity.findViewById(R.id.mw);
        // The first tap starts the timer, and 1000 ms pass before the played time is read.
        GameTest.touch(view, 5, 5, 0);
        GameTest.passTime(1000);
        double played = game.gameTimer.getTime();
        game.gameTimer.stopTimer();
        // 30 seconds pass on the main looper while the timer is stopped; after the restart the
        // total stays below played + 5, so the stopped time is not counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        game.startTimer();
        GameTest.passTime(1000);
        assertTrue("the stop is not counted", game.gameTimer.getTime() < played + 5);

        // In a new game the first tap is followed at once by pause and stop, so less than a second
        // is counted.
        game.newgame();
        GameTest.touch(view, 5, 5, 0);
        controller.pause().stop();
        assertTrue("stopped before the first tick", game.gameTimer.getTime() < 1);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeNumbersAndMinesAreDrawnInTheirOwnCells() throws Exception {
        MinesweeperActivity activity = menu();
        activity.setState(new GameState(activity, Difficulty.EXPERT));
        MinesweeperView view = activity.findViewById(R.id.mw);
        GameTest.touch(view, 5, 5, 0);
        GameBoard board = board((GameState) activity.state);
        int[] mine = closed(board, true);
        GameTest.touch(view, mine[0], mine[1], 0);
        Set<String> drawn = new HashSet<>();
        // The canvas records each text as "row,col:text", deriving the row from y / cellHeight and
        // the column from x / cellWidth, so the check sees which cell each piece was drawn in.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add((int) (y / view.cellHeight) + "," + (int) (x / view.cellWidth) + ":" + text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
                // A bitmap such as a mine image is recorded as the MINE value at its position, so
                // images land in the same set as text.
                drawText("" + board.MINE, x, y, paint);
            }
        });
        for (int r = 0; r < board.height; r++) {
            for (int c = 0; c < board.width; c++) {
                // Every opened cell with a count above 0 must have had that count drawn inside its
                // own cell.
                if (board.status[r][c] == board.VISIBLE && board.tiles[r][c] > 0) {
                    assertTrue(r + "," + c, drawn.contains(r + "," + c + ":" + board.tiles[r][c]));
                }
            }
        }
    }

    @Test
    public void continueRestoresTheSavedGame() throws Exception {
        ActivityController<MinesweeperActivity> controller = Robolectric.buildActivity(MinesweeperActivity.class).setup();
        MinesweeperActivity activity = controller.get();
        activity.setState(new GameState(activity, Difficulty.INTERMEDIATE));
        GameState game = (GameState) activity.state;
        GameTest.touch((MinesweeperView) activity.findViewById(R.id.mw), 5, 5, 0);
        // A closed non-mine cell is flagged so that the restored board also has to carry a flag.
        int[] hidden = closed(board(game), false);
        game.flag(hidden[0], hidden[1]);
        // Pausing and stopping the activity saves the running game.
        controller.pause().stop();

        MinesweeperActivity again = Robolectric.buildActivity(MinesweeperActivity.class).setup().get();
        Button continueButton = again.findViewById(R.id.Continue);
        // A fresh activity finds the saved game, so Continue is VISIBLE.
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        GameState continued = (GameState) again.state;
        assertEquals(Difficulty.INTERMEDIATE, continued.difficulty);
        assertTrue(Arrays.deepEquals(board(game).tiles, board(continued).tiles));
        assertTrue(Arrays.deepEquals(board(game).status, board(continued).status));
        // The INTERMEDIATE counter shows one flag taken off: "039".
        assertEquals("039", continued.minesTextView.getText().toString());
    }

    @Test
    public void globalHighScoresShowPagesWithTheWeekAndCountryFilters() throws Exception {
        HighScoreServer server = HighScoreServer.start(port("highscores.url"));
        GeoServer geo = GeoServer.start(port("geo.url"), Collections.singletonMap("127.0.0.1", "FI"));
        try {
            long now = System.currentTimeMillis();
            // "Old" has the best time, 5, but is 8 days old, so it appears only in the all-time
            // list.
            server.add("BEGINNER", "SE", "other", "Old", 5, now - 8L * 24 * 60 * 60 * 1000);
            for (int i = 0; i < 120; i++) {
                // 120 current entries alternate FI and SE, giving 60 FI entries.
                server.add("BEGINNER", i % 2 == 0 ? "FI" : "SE", "other", "P" + i, 10 + i, now);
            }
            MinesweeperActivity activity = menu();
            // The menu's country lookup against the geo server must finish before the high scores
            // open, so the country filter has FI to use.
            waitFor(() -> activity.countryCode.equals("FI"));
            activity.findViewById(R.id.globalhighscores).performClick();
            HighScoresState scores = (HighScoresState) activity.state;
            ListView list = activity.findViewById(R.id.list1);
            waitFor(() -> list.getAdapter().getCount() == 100 && !scores.loading);
            // The first page holds 100 rows, and since "Old" is left out of this week's list, P0
            // comes first.
            assertEquals("P0", ((HighScoreEntry) list.getAdapter().getItem(0)).name);

            waitFor(() -> {
                // The list is scrolled by its own height on each check until the second page has
                // arrived and the list holds all 120.
                list.scrollListBy(list.getHeight());
                return list.getAdapter().getCount() == 120 && !scores.loading;
            });

            ((CheckBox) activity.findViewById(R.id.today)).performClick();
            waitFor(() -> list.getAdapter().getCount() > 0 && !scores.loading);
            // With the all-time list shown, the eight-day-old "Old" ranks first with its time of
            // 5.
            assertEquals("all time", "Old", ((HighScoreEntry) list.getAdapter().getItem(0)).name);

            CheckBox country = activity.findViewById(R.id.countrycheck);
            assertEquals(View.VISIBLE, country.getVisibility());
            country.performClick();
            waitFor(() -> list.getAdapter().getCount() == 60 && !scores.loading);
            // The FI filter keeps the 60 FI entries, and the last one is still FI.
            assertEquals("FI", ((HighScoreEntry) list.getAdapter().getItem(59)).country);
        } finally {
            server.stop();
            geo.stop();
        }
    }

    @Test
    public void aScrollThatReachesBothEndsOfAShortListLoadsOnePageAtATime() throws Exception {
        HighScoreServer server = HighScoreServer.start(port("highscores.url"));
        try {
            for (int i = 0; i < 140; i++) {
                server.add("BEGINNER", "SE", "other", "P" + i, 10 + i, System.currentTimeMillis());
            }
            MinesweeperActivity activity = menu();
            Gson gson = new Gson();
            // Entry 119 is saved as the device's own weekly top, so the first page is centered on
            // it.
            HighScoreEntry own = gson.fromJson(gson.toJson(server.entries().get(119)), HighScoreEntry.class);
            own.date = new Date();
            own.type = HighScoreListType.WEEKLY_TOP;
            HighScoreRepository.saveTopEntry(activity, own);
            activity.findViewById(R.id.globalhighscores).performClick();
            ListView list = activity.findViewById(R.id.list1);
            // Up to the page's arrival, before the list lays it out and scrolls by itself
            for (int i = 0; i < 400 && list.getAdapter().getCount() < 71; i++) {
                // At most 400 steps of 25 ms each, running one main-looper task per step, so the
                // page's arrival is seen before any later task runs.
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // The page centered on the stored entry holds 71 rows.
            assertEquals(71, list.getAdapter().getCount());
            // The loaders' background work is held back, as on a busy device
            List<Runnable> loaders = new ArrayList<>();
            // Loaders' background work is collected into the list instead of being run.
            ShadowPausedAsyncTask.overrideExecutor(loaders::add);
            // First visible row 0 with 71 of 71 rows visible reaches both the top and the bottom
            // at once, yet only one loader is queued.
            shadowOf(list).getOnScrollListener().onScroll(list, 0, 71, 71);
            assertEquals(1, loaders.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aHighScoreWinAsksTheNameSavesItAndOpensTheHighScores() throws Exception {
        HighScoreServer server = HighScoreServer.start(port("highscores.url"));
        try {
            MinesweeperActivity activity = menu();
            activity.setState(new GameState(activity, Difficulty.BEGINNER));
            GameState game = (GameState) activity.state;
            MinesweeperView view = activity.findViewById(R.id.mw);
            // The first tap at row 0, column 0 opens the board; then each remaining closed
            // non-mine cell is tapped until closed returns null and the game is won.
            GameTest.touch(view, 0, 0, 0);
            GameBoard board = board(game);
            for (int[] cell = closed(board, false); cell != null; cell = closed(board, false)) {
                GameTest.touch(view, cell[0], cell[1], 0);
            }
            assertTrue(game.finished);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "New high score!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((LinearLayout) shadowOf(details).getView()).getChildAt(0)).setText("Winner");
            details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button uploads the entry and then switches the activity to
            // HighScoresState.
            waitFor(() -> activity.state instanceof HighScoresState);
            assertEquals("Winner", server.entries().get(0).name);
            assertEquals("BEGINNER", server.entries().get(0).difficulty);
            // The won entry is also kept on the device as the BEGINNER all-time top.
            assertEquals("Winner", HighScoreRepository.getTopEntry(activity, Difficulty.BEGINNER, HighScoreListType.ALL_TIME_TOP).name);
        } finally {
            server.stop();
        }
    }

    @Test
    public void optionsToggleVibrationForTheRunningGameAndShowLocalHighScores() throws Exception {
        MinesweeperActivity activity = menu();
        activity.setState(new GameState(activity, Difficulty.BEGINNER));
        GameState game = (GameState) activity.state;
        HighScoreEntry top = new HighScoreEntry(activity);
        top.difficulty = Difficulty.BEGINNER;
        top.type = HighScoreListType.ALL_TIME_TOP;
        top.time = 12.5f;
        // A local all-time top of 12.5 is saved so that the local high scores dialog has a line to
        // show.
        HighScoreRepository.saveTopEntry(activity, top);

        Menu options = new RoboMenu(activity);
        activity.onCreateOptionsMenu(options);
        // Haptics start enabled, so one selection turns them off both in the running game and in
        // the saved settings.
        activity.onOptionsItemSelected(options.findItem(R.id.enableHaptics));
        assertEquals("Vibration disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(game.enableHaptics);
        assertFalse(MinesweeperSettings.getHapticsEnabled(activity));

        // The first menu item's title now offers to enable vibration again.
        assertEquals("Enable vibration", options.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(options.findItem(R.id.localHighscores));
        // The one saved entry is shown as both this week's and the all-time best, formatted with
        // two decimals.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Beginner: this week 12.50, all time 12.50"));
    }

    @Test
    public void backFromTheGameGoesThroughTheInterstitialToTheMenu() {
        ActivityController<MinesweeperActivity> controller = Robolectric.buildActivity(MinesweeperActivity.class).setup();
        // Once purchases are restored the ad SDK starts, so the interstitial loads
        controller.pause().resume();
        MinesweeperActivity activity = controller.get();
        activity.setState(new GameState(activity, Difficulty.BEGINNER));
        // onKeyDown returns true to show the back key was handled; the game then gives way to
        // MenuState, and the Tracker log records the back press from GameState.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.state instanceof MenuState);
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("Back button from GameState")));
    }
}
