/*
 * Plays the current front end through Robolectric. start builds a GameActivity from an intent and
 * closes any dialog it opened, chooseFromMenu picks a level from the menu's start list, and touch
 * and tap send down and up events at a cell's centre on the MinesweeperView. The tests then read
 * Board's mines and revealState arrays, the mine counter, the face and flag drawables, the timer
 * and MainActivity.prefs. Timed behaviour is driven by real sleeps followed by idling the main
 * looper, and saving and continuing run through the activity's pause, resume and stop.
 */
package com.zenteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenteren.states.game.MinesweeperView;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Arrays;

import app.core.MainActivity;
import app.game.Board;

public class GameTest extends AppTestBase {

    static GameActivity start(Intent intent) {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // A new game can open the help dialog; dismissing it keeps it from being taken for the
        // game's own dialogs in later lookups.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return game;
    }

    static MenuActivity chooseFromMenu(int level) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menuStartNewGameButton).performClick();
        // List rows 0 to 3 are the fixed levels and row 4 is custom; the GameActivity intent this
        // starts is read afterwards from the menu's shadow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(level);
        return menu;
    }

    static void touch(MinesweeperView view, int row, int column, long holdMillis) throws InterruptedException {
        // A cell's centre is (index + 0.5) × cell size × zoom, so column 2 with 40-pixel cells at
        // zoom 1 lies at x = 100.
        float x = (column + 0.5f) * view.cellWidth * view.zoom;
        float y = (row + 0.5f) * view.cellHeight * view.zoom;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hold sleeps in real time and then idles the looper, so a long press such as the 600 ms
        // one in the chord test registers before the up event, which is timed now + hold.
        if (holdMillis > 0) {
            Thread.sleep(holdMillis);
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tap(GameActivity game, int row, int column) throws InterruptedException {
        touch((MinesweeperView) game.findViewById(R.id.boardContainer), row, column, 0);
    }

    static int drawableId(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachLevelStartsItsBoardAndCustomTakesTheSliders() {
        // Each row is {columns, rows, mines} for list rows 0 to 3.
        int[][] sizes = {{8, 10, 7}, {9, 14, 15}, {15, 20, 40}, {19, 26, 99}};
        for (int level = 0; level < 4; level++) {
            Board board = start(shadowOf(chooseFromMenu(level)).getNextStartedActivity()).board;
            assertEquals(sizes[level][0], board.columns);
            assertEquals(sizes[level][1], board.rows);
            assertEquals(sizes[level][2], board.mineCount);
        }

        MenuActivity menu = chooseFromMenu(4);
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup sliders = (ViewGroup) shadowOf(custom).getView();
        // A drag to 7/25 of the width bar (5 to 30) picks 12
        SeekBar widthBar = (SeekBar) sliders.getChildAt(1);
        widthBar.layout(0, 0, widthBar.getPaddingLeft() + 250 + widthBar.getPaddingRight(), 40);
        // The track spans 250 pixels inside the padding, so 70 pixels in is 70/250 = 7/25, and 5 +
        // 7/25 × 25 = 12.
        float x = widthBar.getPaddingLeft() + 70;
        widthBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        widthBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
        ((SeekBar) sliders.getChildAt(3)).setProgress(7);
        ((SeekBar) sliders.getChildAt(5)).setProgress(20);
        // Child 5 is the mines bar and child 4 its label; child 3, the height bar, at progress 7
        // gives 7 rows.
        assertEquals("Mines: 20", ((TextView) sliders.getChildAt(4)).getText().toString());
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GameActivity game = start(shadowOf(menu).getNextStartedActivity());
        assertEquals(Difficulty.CUSTOM, game.difficulty);
        assertEquals(12, game.board.columns);
        assertEquals(7, game.board.rows);
        assertEquals(20, game.board.mineCount);
        // The custom width and mine count are saved to the preferences as well.
        assertEquals(12, MainActivity.prefs.getCustomWidth());
        assertEquals(20, MainActivity.prefs.getCustomMines());
    }

    /**
     * Taps (0, 0) first as the first move, then each safe cell still at TILE_NORMAL; cells a flood
     * already opened are skipped.
     */
    static void win(GameActivity game) throws InterruptedException {
        Board board = game.board;
        tap(game, 0, 0);
        for (int r = 0; r < board.rows; r++) {
            for (int c = 0; c < board.columns; c++) {
                if (board.mines[r][c] != board.MINE && board.revealState[r][c] == board.TILE_NORMAL) tap(game, r, c);
            }
        }
    }

    static int count(Board board, int state) {
        int n = 0;
        for (int[] row : board.revealState) {
            for (int cell : row) {
                if (cell == state) n++;
            }
        }
        return n;
    }

    static void passTime(long millis) throws InterruptedException {
        // Real sleeps on both sides of idleFor let time pass outside the looper as well, for code
        // that reads the clock or works off the main thread; the last idle runs whatever that
        // posted.
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playOpensFloodsFlagsAndChords() throws Exception {
        GameActivity game = start(new Intent().putExtra("DIFFICULTY", "INTERMEDIATE"));
        MinesweeperView view = game.findViewById(R.id.boardContainer);
        Board board = game.board;
        // A mine is forced under (5, 5) so the first move has to move it away before the cell
        // opens and floods.
        board.mines[5][5] = board.MINE;
        tap(game, 5, 5);
        assertFalse("the first tap never loses", game.finished);
        assertEquals(board.TILE_OPENED, board.revealState[5][5]);
        assertTrue("a zero floods", count(board, board.TILE_OPENED) > 1);
        passTime(1000);
        assertTrue("the timer runs from the first move", game.timer.getSeconds() > 0);

        // Chord: flag the mines around an opened number, then tap it
        int[] cell = null;
        for (int r = 0; r < board.rows && cell == null; r++) {
            for (int c = 0; c < board.columns && cell == null; c++) {
                if (board.revealState[r][c] == 2 && board.mines[r][c] > 0 && hiddenSafeNeighbours(board, r, c) > 0) {
                    cell = new int[] {r, c};
                }
            }
        }
        // Only the first neighbouring mine is flagged with a 600 ms hold, to exercise the long
        // press; the others are flagged directly through toggleFlag.
        boolean longPressed = false;
        for (int r = Math.max(0, cell[0] - 1); r <= Math.min(board.rows - 1, cell[0] + 1); r++) {
            for (int c = Math.max(0, cell[1] - 1); c <= Math.min(board.columns - 1, cell[1] + 1); c++) {
                if (board.mines[r][c] == board.MINE && !longPressed) {
                    touch(view, r, c, 600);
                    longPressed = true;
                    assertEquals(board.TILE_FLAG, board.revealState[r][c]);
                    // Intermediate has 40 mines, so one flag leaves 039.
                    assertEquals("039", game.mineCounter.getText().toString());
                } else if (board.mines[r][c] == board.MINE) {
                    game.toggleFlag(r, c);
                }
            }
        }
        // With every neighbouring mine flagged, tapping the number opens all of its remaining safe
        // neighbours.
        tap(game, cell[0], cell[1]);
        assertEquals(0, hiddenSafeNeighbours(board, cell[0], cell[1]));

        // Flag mode: the button shows it, and a tap flags instead of opening
        ImageButton flagButton = game.findViewById(R.id.btnFlag);
        flagButton.performClick();
        assertEquals(R.drawable.flag_btn_pushed, drawableId(flagButton));
        int[] hidden = firstCell(board, board.TILE_NORMAL);
        tap(game, hidden[0], hidden[1]);
        assertEquals(board.TILE_FLAG, board.revealState[hidden[0]][hidden[1]]);
        flagButton.performClick();
        assertEquals(R.drawable.flag_btn, drawableId(flagButton));

        // The zoom button cycles 0, 1, 2 on this board
        int mode = view.modeIndex;
        game.findViewById(R.id.btnZoom).performClick();
        assertEquals((mode + 1) % 3, view.modeIndex);
        assertEquals(view.modeIndex, MainActivity.prefs.getZoomMode());
    }

    static int hiddenSafeNeighbours(Board board, int row, int column) {
        // Counts hidden non-mine cells in the 3×3 block, clipped to the board; the centre is
        // already open when this is called, so it never counts.
        int n = 0;
        for (int r = Math.max(0, row - 1); r <= Math.min(board.rows - 1, row + 1); r++) {
            for (int c = Math.max(0, column - 1); c <= Math.min(board.columns - 1, column + 1); c++) {
                if (board.revealState[r][c] == board.TILE_NORMAL && board.mines[r][c] != board.MINE) n++;
            }
        }
        return n;
    }

    /**
     * First cell in row-major order with the given state, or null.
     */
    static int[] firstCell(Board board, int state) {
        for (int r = 0; r < board.rows; r++) {
            for (int c = 0; c < board.columns; c++) {
                if (board.revealState[r][c] == state) return new int[] {r, c};
            }
        }
        return null;
    }

    @Test
    public void winFlagsTheMinesAndLossShowsThem() throws Exception {
        GameActivity game = start(new Intent().putExtra("DIFFICULTY", "BEGINNER"));
        ImageButton face = game.findViewById(R.id.buttonFace);
        Board board = game.board;
        // Winning flags every mine, so the counter reaches 000 and one Beginner win is recorded.
        win(game);
        assertTrue(game.finished);
        assertEquals(board.mineCount, count(board, board.TILE_FLAG));
        assertEquals("000", game.mineCounter.getText().toString());
        assertEquals(1, MainActivity.prefs.getWinCount(Difficulty.BEGINNER));
        assertEquals(R.drawable.facewin, drawableId(face));

        // On a finished game the face restarts straight away, turning every cell back to
        // TILE_NORMAL.
        face.performClick();
        assertFalse(game.finished);
        assertEquals(board.rows * board.columns, count(board, board.TILE_NORMAL));
        tap(game, 0, 0);
        int[] safe = null;
        for (int r = 0; r < board.rows && safe == null; r++) {
            for (int c = 0; c < board.columns; c++) {
                if (board.mines[r][c] != board.MINE && board.revealState[r][c] == board.TILE_NORMAL) {
                    safe = new int[] {r, c};
                    break;
                }
            }
        }
        // A flag on a safe cell, which the loss must then mark as wrong.
        game.toggleFlag(safe[0], safe[1]);
        int[] mine = null;
        for (int r = 0; r < board.rows && mine == null; r++) {
            for (int c = 0; c < board.columns; c++) {
                if (board.mines[r][c] == board.MINE) {
                    mine = new int[] {r, c};
                    break;
                }
            }
        }
        face.performClick();
        // Declining the face's question keeps the game running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a running game asks first", game.finished);
        tap(game, mine[0], mine[1]);
        assertTrue(game.finished);
        // The loss marks the wrong flag and shows every mine, the tapped one included, as
        // TILE_MINE.
        assertEquals(board.TILE_WRONG_FLAG, board.revealState[safe[0]][safe[1]]);
        assertEquals(board.mineCount, count(board, board.TILE_MINE));
        assertEquals(1, MainActivity.prefs.getLossCount(Difficulty.BEGINNER));
        assertEquals(R.drawable.facelose, drawableId(face));
        // The save file can still be read, but the single object it holds is null.
        try (ObjectInputStream in = new ObjectInputStream(game.openFileInput("save"))) {
            assertNull("a finished game leaves no save", in.readObject());
        }
    }

    @Test
    public void helpShowsBeforeGamesUntilTurnedOff() {
        Robolectric.buildActivity(GameActivity.class).setup();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        ((android.widget.CheckBox) shadowOf(help).getView()).setChecked(true);
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingARunningGameSavesItAndContinueRestoresIt() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("DIFFICULTY", "INTERMEDIATE")).setup();
        GameActivity game = controller.get();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        controller.pause().resume();
        assertFalse("an untouched game leaves no save", menu.hasSavedGame());
        assertEquals(0, game.timer.getElapsedMillis());

        tap(game, 5, 5);
        int[] hidden = firstCell(game.board, game.board.TILE_NORMAL);
        game.toggleFlag(hidden[0], hidden[1]);
        game.findViewById(R.id.btnZoom).performClick();
        passTime(2000);
        controller.pause();
        long playedMillis = game.timer.getElapsedMillis();
        // The clock jumps a minute while the game is paused, and the next resume and pause must
        // not add that minute.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        controller.resume().pause();
        assertEquals("time away is not counted", playedMillis, game.timer.getElapsedMillis());
        controller.stop();
        // Stopping writes the save, and the elapsed time taken here must come back unchanged on
        // continue.
        long savedMillis = game.timer.getElapsedMillis();

        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Button continueButton = menu.findViewById(R.id.menuContinueGameButton);
        // A fresh menu finds the save and shows Continue.
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        GameActivity continued = start(shadowOf(menu).getNextStartedActivity());
        assertEquals(Difficulty.INTERMEDIATE, continued.difficulty);
        assertTrue(Arrays.deepEquals(game.board.mines, continued.board.mines));
        assertTrue(Arrays.deepEquals(game.board.revealState, continued.board.revealState));
        // The flag placed before leaving is restored, so 40 mines still show 039.
        assertEquals("039", continued.mineCounter.getText().toString());
        assertEquals(savedMillis, continued.timer.getElapsedMillis());
        assertEquals(((MinesweeperView) game.findViewById(R.id.boardContainer)).modeIndex,
                ((MinesweeperView) continued.findViewById(R.id.boardContainer)).modeIndex);
    }

    @Test
    public void settingsOfTheEarlierFrontEndCarryOverOnce() {
        // The activity is only built, so MinesweeperSettings writes the earlier front end's
        // settings without it being created.
        MinesweeperActivity earlier = Robolectric.buildActivity(MinesweeperActivity.class).get();
        MinesweeperSettings.setHapticsEnabled(earlier, false);
        MinesweeperSettings.setZoomMode(earlier, 1);

        // The first game afterwards picks those settings up: haptics off and zoom mode 1.
        GameActivity game = start(shadowOf(chooseFromMenu(2)).getNextStartedActivity());
        assertFalse(game.vibrateEnabled);
        assertEquals(1, ((MinesweeperView) game.findViewById(R.id.boardContainer)).modeIndex);

        MinesweeperSettings.setZoomMode(earlier, 0);
        // Clearing prefs makes the next game load the preferences again; zoom mode stays 1
        // although the earlier setting is now 0, so the settings carried over only once.
        MainActivity.prefs = null;
        game = start(shadowOf(chooseFromMenu(2)).getNextStartedActivity());
        assertEquals(1, game.savedZoom);
    }
}
