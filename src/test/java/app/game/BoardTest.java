/*
 * Checks Board's flood, chord, win and loss rules, GameActivity's timer cap and MinesweeperView's
 * zoom cycle. Each test starts a custom 4x4 game with two mines and closes the dialog shown at
 * start. It then replaces the mine grid and resets every tile to normal, so the layout is fixed.
 * Coordinates are passed row first, matching mines[row][col].
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenteren.AppTestBase;
import com.zenteren.GameActivity;
import com.zenteren.R;
import com.zenteren.states.game.MinesweeperView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Board's rules on a fixed 4x4 layout, with the first move already made:
 *   . . 1 M
 *   . . 1 1
 *   1 1 1 .
 *   1 M 1 .
 */
public class BoardTest extends AppTestBase {

    private GameActivity game;
    private Board board;

    @Before
    public void fixedBoard() {
        game = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("DIFFICULTY", "CUSTOM")
                .putExtra("WIDTH", 4).putExtra("HEIGHT", 4).putExtra("MINES", 2)).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        board = game.board;
        // 9 marks a mine; the other values are neighbour counts, giving the layout in the class
        // comment.
        board.mines = new int[][] {{0, 0, 1, 9}, {0, 0, 1, 1}, {1, 1, 1, 0}, {1, 9, 1, 0}};
        for (int[] row : board.revealState) java.util.Arrays.fill(row, board.TILE_NORMAL);
        // Marks the first move as made, as the layout above assumes.
        game.firstMove = false;
    }

    @Test
    public void zeroFloodsToTheNumbersAndReturnsItsFlags() {
        // The flag sits on (0,2), a safe 1 inside the flood. When the zero at (0,0) floods over
        // it, the flag is taken back: flagCount returns to 0, and both mines still count as
        // remaining.
        game.toggleFlag(0, 2);
        assertFalse(board.reveal(0, 0, false));
        // The flood opens the corner block of zeros and their bordering numbers. It stops before
        // (0,3), which is a mine, and before (3,3), which belongs to a zero area reached only
        // across numbers.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                assertEquals(board.TILE_OPENED, board.revealState[r][c]);
            }
        }
        assertEquals(board.TILE_NORMAL, board.revealState[0][3]);
        assertEquals(board.TILE_NORMAL, board.revealState[3][3]);
        assertEquals(0, board.flagCount);
        assertEquals(2, board.getRemainingMines());
    }

    @Test
    public void chordOpensWhenFlagsMatchAndLosesOnAWrongFlag() {
        // (2,0) is a 1 touching the mine at (3,1). With no flag around it, a chord opens nothing.
        // Once (3,1) is flagged, the chord opens the unflagged neighbours, among them (3,0) and
        // (1,1).
        board.revealState[2][0] = board.TILE_OPENED;
        board.reveal(2, 0, false);
        assertEquals("no flag: nothing opens", board.TILE_NORMAL, board.revealState[3][0]);
        game.toggleFlag(3, 1);
        board.reveal(2, 0, false);
        assertEquals(board.TILE_OPENED, board.revealState[3][0]);
        assertEquals(board.TILE_OPENED, board.revealState[1][1]);
        assertFalse(game.finished);

        // (1,3) is a 1 whose mine is (0,3). Flagging the safe (2,3) instead still matches the
        // count, so the chord opens (0,3) and loses. On that loss, reveal returns true.
        board.revealState[1][3] = board.TILE_OPENED;
        game.toggleFlag(2, 3);
        assertTrue("a wrong flag makes the chord hit the mine", board.reveal(1, 3, false));
        assertTrue(game.finished);
        assertEquals(board.TILE_WRONG_FLAG, board.revealState[2][3]);
        assertEquals(board.TILE_MINE, board.revealState[0][3]);
        assertEquals("a right flag stays", board.TILE_FLAG, board.revealState[3][1]);
    }

    @Test
    public void openingEverySafeCellWins() {
        // (0,0) opens 9 cells. (2,3) is a zero, so it opens itself and (1,3), (3,2) and (3,3),
        // making 13. (3,0) is then the 14th and last safe cell of 16.
        board.reveal(0, 0, false);
        board.reveal(2, 3, false);
        assertFalse(game.finished);
        board.reveal(3, 0, false);
        assertTrue(game.finished);
        // On a win, the unflagged mines are shown as flags and the mine counter reads 000.
        assertEquals(board.TILE_FLAG, board.revealState[0][3]);
        assertEquals("000", game.mineCounter.getText().toString());
    }

    /**
     * Zoom mode 0 is set before the chord on (2,2). That chord, with (3,1) flagged, opens the zero
     * (2,3) and its area, which is the win.
     */
    @Test
    public void chordThatOpensAZeroEndsTheGameOnce() {
        MinesweeperView view = game.findViewById(R.id.boardContainer);
        view.modeIndex = 0;
        board.reveal(0, 0, false);
        board.reveal(3, 0, false);
        game.toggleFlag(3, 1);
        board.reveal(2, 2, false);
        assertTrue(game.finished);
        assertEquals("the player's zoom is kept for the next game", 0, game.savedZoom);
    }

    @Test
    public void timerStopsAt999Seconds() {
        // An elapsed value far past the cap reads as 999, both from getSeconds and on the timer
        // view.
        game.timer.restore(1_000_000);
        assertEquals(999.0, game.timer.getSeconds(), 0);
        assertEquals("999", game.timerView.getText().toString());
    }

    @Test
    public void zoomModesCycleAndSmallBoardsSkipMode1() {
        MinesweeperView view = game.findViewById(R.id.boardContainer);
        // On this custom board, nextMode from mode 0 steps through 1, 2 and back to 0. Once the
        // difficulty is BEGINNER, mode 0 skips 1 and goes to 2, and the new mode is saved to
        // prefs.
        view.modeIndex = 0;
        assertEquals(1, view.nextMode());
        assertEquals(2, view.nextMode());
        assertEquals(0, view.nextMode());
        game.difficulty = com.zenteren.states.highscores.pisteJaska.Model.Difficulty.BEGINNER;
        assertEquals(2, view.nextMode());
        assertEquals(2, app.core.MainActivity.prefs.getZoomMode());
    }
}
