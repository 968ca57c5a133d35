/*
 * Checks the earlier front end's GameBoard rules. game builds a GameState on a menu activity,
 * marks it custom and treats its first move as taken. board fills tiles and status from hand-drawn
 * rows, and each test then calls opentile and reads status, the flag count and the game's finished
 * flag. neighbouringMines recounts mines on its own so generated boards can be checked.
 */
package com.zenteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zenteren.states.game.GameBoard;
import com.zenteren.states.game.GameState;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The rules of the earlier front end's board, on boards laid out by hand: '*' is a mine, a digit
 * the count of mines around the cell.
 */
public class GameBoardTest extends AppTestBase {

    /** A running game that has had its first move; a custom one, so a win asks no high score. */
    static GameState game() {
        MinesweeperActivity activity = MinesweeperActivityTest.menu();
        GameState game = new GameState(activity, Difficulty.BEGINNER);
        activity.setState(game);
        game.difficulty = Difficulty.CUSTOM;
        // With firstmove cleared, an open is never treated as the first move, so hand-drawn mines
        // stay in place; the last test sets it back.
        game.firstmove = false;
        return game;
    }

    static GameBoard board(GameState game, String... rows) {
        GameBoard board = new GameBoard(game);
        board.height = rows.length;
        board.width = rows[0].length();
        board.tiles = new int[board.height][board.width];
        board.status = new int[board.height][board.width];
        for (int r = 0; r < board.height; r++) {
            for (int c = 0; c < board.width; c++) {
                char cell = rows[r].charAt(c);
                // Digits are stored as written, so each layout must match its own mine counts.
                board.tiles[r][c] = cell == '*' ? board.MINE : cell - '0';
                board.status[r][c] = board.CLOSED;
                if (cell == '*') board.mines++;
            }
        }
        return board;
    }

    static int neighbouringMines(GameBoard board, int row, int column) {
        int n = 0;
        // Counts mines in the 3×3 block clipped to the board, centre included; it is only called
        // for non-mine cells, so the centre adds nothing.
        for (int r = Math.max(0, row - 1); r <= Math.min(board.height - 1, row + 1); r++) {
            for (int c = Math.max(0, column - 1); c <= Math.min(board.width - 1, column + 1); c++) {
                if (board.tiles[r][c] == board.MINE) n++;
            }
        }
        return n;
    }

    @Test
    public void generatedBoardsHoldTheirMinesAndCountNeighboursAndKeepTheOpenedCellFree() {
        // Width 19 and height 26, with tiles indexed [row][column].
        GameBoard board = new GameBoard(game(), 19, 26, 99);
        int mines = 0;
        for (int r = 0; r < 26; r++) {
            for (int c = 0; c < 19; c++) {
                assertEquals(board.CLOSED, board.status[r][c]);
                if (board.tiles[r][c] == board.MINE) mines++;
                else assertEquals(neighbouringMines(board, r, c), board.tiles[r][c]);
            }
        }
        assertEquals(99, mines);

        // 79 mines on 80 cells leave only the opened cell at row 4, column 3 free, so all eight of
        // its neighbours are mines and it reads 8.
        board.generateGameBoard(8, 10, 79, 4, 3);
        assertEquals(8, board.tiles[4][3]);
    }

    @Test
    public void aZeroFloodsToTheNumbersAroundItReturnsItsFlagsAndOpeningEverySafeCellWins() {
        GameState game = game();
        GameBoard board = board(game,
                "*100",
                "1100",
                "0000");
        board.status[2][3] = board.FLAGGED;
        board.flagged = 1;
        // The zero at (2, 0) floods to the numbers around it and opens the flagged (2, 3), giving
        // its flag back; all eleven safe cells are then open, so the game ends, and false means no
        // mine went off.
        assertFalse(board.opentile(2, 0, false));
        assertEquals(0, board.flagged);
        assertEquals(board.CLOSED, board.status[0][0]);
        assertEquals(board.VISIBLE, board.status[0][1]);
        assertEquals(board.VISIBLE, board.status[2][3]);
        assertTrue(game.finished);
    }

    @Test
    public void anOpenedNumberWithItsFlagsOpensItsNeighboursAndAWrongFlagExplodes() {
        GameState game = game();
        GameBoard board = board(game,
                "*10",
                "110",
                "000");
        board.opentile(1, 1, false);
        // With no flag around it, the chord on the 1 at (1, 1) opens nothing.
        board.opentile(1, 1, true);
        assertEquals("too few flags", board.CLOSED, board.status[0][1]);
        board.status[0][0] = board.FLAGGED;
        assertFalse(board.opentile(1, 1, true));
        assertEquals(board.VISIBLE, board.status[0][1]);
        assertEquals(board.VISIBLE, board.status[2][2]);
        assertTrue("every safe cell is open", game.finished);
        // A single Game end entry shows the win reached through the chord's flood is handled only
        // once.
        assertEquals("the win is handled once", 1, tracked("Game end"));

        board = board(game(),
                "*10",
                "110",
                "000");
        board.opentile(1, 1, false);
        board.status[0][1] = board.FLAGGED;
        // The flag sits on the safe (0, 1), so the chord opens the real mine and opentile returns
        // true.
        assertTrue(board.opentile(1, 1, true));
        assertEquals(board.EXPLODED, board.status[0][0]);
    }

    static long tracked(String action) {
        // Counts log entries under the Tracker tag whose message contains the action.
        return ShadowLog.getLogsForTag("Tracker").stream().filter(log -> log.msg.contains(action)).count();
    }

    @Test
    public void aChordWithAWrongFlagLosesThoughItsFloodOpensTheLastSafeCell() {
        GameState game = game();
        GameBoard board = board(game,
                "011",
                "01*");
        board.opentile(1, 1, false);
        board.opentile(0, 2, false);
        board.status[0][1] = board.FLAGGED;
        // The flag on (0, 1) is wrong, so the chord at (1, 1) also opens the mine at (1, 2): the
        // game ends with no win logged.
        assertTrue(board.opentile(1, 1, true));
        assertTrue(game.finished);
        assertEquals("no win", 0, tracked("Win game"));
    }

    @Test
    public void theFirstMoveNeverHitsAMineAndStartsTheGame() {
        GameState game = game();
        game.firstmove = true;
        GameBoard board = board(game,
                "***",
                "***",
                "**8");
        // Every cell but (2, 2) is a mine; with firstmove set, opening (0, 0) moves its mine away,
        // opens the cell and clears firstmove.
        assertFalse(board.opentile(0, 0, false));
        assertNotEquals(board.MINE, board.tiles[0][0]);
        assertEquals(board.VISIBLE, board.status[0][0]);
        assertFalse(game.firstmove);
    }
}
