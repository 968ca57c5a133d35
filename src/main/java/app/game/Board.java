/*
 * Holds a minesweeper grid as two arrays indexed [row][column]: mines stores either MINE or the
 * count of adjacent mines, and revealState stores what the player sees. generate places mines at
 * random and then fills in the counts. reveal and revealCell open cells by plain click, flood fill
 * or chord. On the game's first move, revealCell redraws layouts until isLayoutAccepted keeps one.
 * After each top-level reveal the board reports a loss or win to GameActivity and plays the
 * matching sound through playSound.
 */
package app.game;

import android.media.MediaPlayer;

import com.zenteren.GameActivity;
import com.zenteren.R;

import app.core.MainActivity;

import java.util.Random;
import java.util.Stack;

public class Board {
    /**
     * Cells in mines hold 0 to 8 for adjacent-mine counts, or MINE; 9 is above the highest
     * possible count of 8, so a count never collides with a mine. The code compares counts with
     * the literal 0 rather than these constants, and it uses EMPTY as the hidden revealState
     * value, which equals TILE_NORMAL.
     */
    public final int EMPTY = 1, ONE = 2, TWO = 3, THREE = 4, FOUR = 5, MINE = 9;
    /**
     * revealState values, as MinesweeperView draws them: a wrong flag shows as its "question"
     * state 4 and a mine as state 5.
     */
    public final int TILE_NORMAL = 1, TILE_OPENED = 2, TILE_FLAG = 3, TILE_WRONG_FLAG = 4, TILE_MINE = 5;
    /**
     * Mine positions and neighbour counts share this one array, and generate writes both.
     */
    public int[][] mines;
    // 1 hidden, 2 revealed, 3 flagged, 4 exploded mine
    public int[][] revealState;
    /**
     * A flood fill that opens a flagged cell lowers flagCount. getRemainingMines subtracts
     * flagCount from mineCount, so the result goes negative when there are more flags than mines.
     */
    public int mineCount, flagCount;
    public int rows, columns;
    private GameActivity gameActivity;

    public final MediaPlayer clickSound;
    public final MediaPlayer flagSound;
    public final MediaPlayer loseSound;
    public final MediaPlayer winSound;

    /**
     * The board is generated before the sounds are loaded. Any player may be null if creation
     * fails, and playSound skips a null player.
     */
    public Board(GameActivity gameActivity, int w, int h, int mineCount) {
        this.gameActivity = gameActivity;
        initBoard(w, h, mineCount);
        // Click and bell sounds play at 0.1 and 0.7 volume; the null volume passed for the other
        // two keeps the player's default.
        clickSound = createPlayer(gameActivity, R.raw.click_sound, 0.1f);
        flagSound = createPlayer(gameActivity, R.raw.bell_sound, 0.7f);
        loseSound = createPlayer(gameActivity, R.raw.explode_sound, null);
        winSound = createPlayer(gameActivity, R.raw.win_sound, null);
    }

    /**
     * Overwrites a non-mine cell in place with the number of mines in its 3x3 window, clipped at
     * the grid edges. Counting in place works because a neighbour that has already been counted
     * holds 0 to 8, never MINE. The window includes the cell itself, but that cell is known not to
     * be a mine. Example: a corner cell with mines on both of its orthogonal neighbours scans a
     * 2x2 window and gets 2.
     */
    private void countAdjacentMines(int row, int column) {
        if (mines[row][column] == MINE) {
            return;
        }

        int rowStart = row - 1;
        int columnStart = column - 1;
        int rowStop = row + 1;
        int columnStop = column + 1;

        if (rowStart < 0) {
            rowStart = 0;
        }
        if (columnStart < 0) {
            columnStart = 0;
        }
        if (rowStop > rows - 1) {
            rowStop = rows - 1;
        }
        if (columnStop > columns - 1) {
            columnStop = columns - 1;
        }

        int adjacentMines = 0;
        for (int r=rowStart;r<=rowStop;r++) {
            for (int c=columnStart;c<=columnStop;c++) {
                if (mines[r][c] == MINE) {
                    adjacentMines++;
                }
            }
        }
        mines[row][column] = adjacentMines;
    }

    /**
     * Returns null when MediaPlayer.create fails; a null volume leaves the player's default
     * volume.
     */
    private MediaPlayer createPlayer(MainActivity activity, int resourceId, Float volume) {
        MediaPlayer player = MediaPlayer.create(activity, resourceId);
        if (player != null && volume != null) {
            player.setVolume(volume.floatValue(), volume.floatValue());
        }
        return player;
    }

    /**
     * Judges a freshly generated layout by opening the first click on it. The probe passes
     * allowRegenerate false, so it plays no sound, ends no game and cannot re-enter the redraw
     * loop. A false return makes revealCell draw another layout.
     */
    private boolean isLayoutAccepted(int row, int column, int attemptCount) {
        if (this.revealCell(row, column, false, false)) {
            return false;
        }

        // A layout that the click solves outright is kept only when mines fill every other cell,
        // e.g. 8 mines on a 3x3 board, where no other kind of layout exists. This check runs
        // before the attempt cap, so the cap never overrides it.
        if (isSolved()) {
            return this.mineCount >= this.columns * this.rows - 1;
        }

        // After more than 100 draws, the opening-size tests below are skipped and the layout is
        // kept.
        if (attemptCount > 100) {
            return true;
        }

        int revealed = 0;
        for (int r = 0; r < this.rows; ++r) {
            for (int c = 0; c < this.columns; ++c) {
                if (this.revealState[r][c] == TILE_OPENED) {
                    ++revealed;
                }
            }
        }

        // A single opened cell means the click landed on a number and no flood fill happened, so
        // the layout is redrawn.
        if (revealed == 1) {
            return false;
        }

        // The layout is also redrawn when more than 80% of cells opened: on a 10x10 board, 81 open
        // cells is rejected and 80 is accepted.
        return !(revealed > this.columns * this.rows * 0.8f);
    }

    /**
     * Draws a new layout with the current size and mine count, with no cell excluded from mines.
     */
    public void reset() {
        this.generate(this.columns, this.rows, this.mineCount, -1, -1);
    }

    public void initBoard(int w, int h, int mineCount) {
        this.generate(w, h, mineCount, -1, -1);
    }

    /**
     * firstRevealRow is matched against the row and firstRevealColumn against the column. -1 excludes
     * no cell. mineCount must be below w*h, or the placement loop never ends.
     */
    public void generate(int w, int h, int mineCount, int firstRevealRow, int firstRevealColumn) {
        // w is the column count and h the row count, so the arrays are sized [h][w].
        this.rows = h;
        this.columns = w;
        this.mineCount = mineCount;
        this.mines = new int[h][w];
        this.revealState = new int[h][w];

        // Only the row is tested against -1 to turn off the exclusion.
        boolean playedFirstMove = (firstRevealRow != -1);

        Random rand = new Random();
        int i = 0;
        // ASETETAAN MINAT
        for(;i<mineCount;i++) {
            int row=-1,column=-1;
            // Rejection sampling: a cell is redrawn while it already holds a mine or is the
            // excluded first click, so exactly mineCount distinct cells get mines.
            do {
                row = rand.nextInt(h);
                column = rand.nextInt(w);
            } while (mines[row][column]==MINE || playedFirstMove && row == firstRevealRow && column == firstRevealColumn);
            mines[row][column] = MINE;
        }
        // MINALUEKARTAN RAKENTAMINEN
        for (int r=0;r<h;r++) {
            for (int c=0;c<w;c++) {
                // Counting must wait until all mines are placed, because each count reads the
                // cell's neighbours. Every cell also starts hidden.
                countAdjacentMines(r, c);
                revealState[r][c] = EMPTY;
            }
        }
    }

    /**
     * @return false if unsolved, true if solved
     */
    boolean isSolved() {
        // Flags play no part here: the board is solved once every non-mine cell is open.
        for (int r=0;r<rows;r++) {
            for (int c=0;c<columns;c++) {
                if (mines[r][c] != MINE && revealState[r][c] != TILE_OPENED) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getRemainingMines() {
        return mineCount-flagCount;
    }

    /**
     * Reveals the cell at (row, column).
     * @return true if a mine was hit
     */
    public boolean reveal(int row, int column, boolean isChord) {
        // Player input enters here with allowRegenerate true, which enables the first-move redraw,
        // the sounds and the end-of-game checks.
        return revealCell(row, column, isChord, true);
    }

    /**
     * Returns true when a mine was opened. Without a chord, a 0 cell flood fills, a mine explodes
     * and a hidden number opens. A plain click on an already opened number chords just as a chord
     * does. A chord on any other cell does nothing.
     */
    public boolean revealCell(int row, int column, boolean isChord, boolean allowRegenerate) {
        boolean isBomb = false;
        boolean revealedNumber = false;
        int state = mines[row][column];

        if (state == 0 && !isChord) { // TYHJÄ
            // Parallel stacks, pushed and popped together, hold the row and column of each zero
            // cell still to expand, so the fill needs no recursion.
            Stack<Integer> row_stack = new Stack<Integer>();
            Stack<Integer> column_stack = new Stack<Integer>();
            row_stack.add(row);
            column_stack.add(column);

            // SAMA KUIN FLOODFILL
            while (row_stack.size() != 0) {
                int current_row = row_stack.pop();
                int current_column = column_stack.pop();

                int rowStart = current_row - 1;
                int columnStart = current_column - 1;
                int rowStop = current_row + 1;
                int columnStop = current_column + 1;
                revealState[current_row][current_column] = TILE_OPENED;

                if (rowStart < 0) {
                    rowStart = 0;
                }
                if (columnStart < 0) {
                    columnStart = 0;
                }
                if (rowStop > rows - 1) {
                    rowStop = rows - 1;
                }
                if (columnStop > columns - 1) {
                    columnStop = columns - 1;
                }

                for (int r=rowStart; r<=rowStop; r++) {
                    for (int c=columnStart; c<=columnStop; c++) {
                        // A zero cell is marked open as it is pushed, so it is pushed only once. A
                        // zero cell's neighbours cannot be mines, so the fill never opens one.
                        // revealedNumber, which triggers the click sound, is set only here, so
                        // opening a zero cell that has no hidden zero neighbours plays no click.
                        if (mines[r][c] == 0 && revealState[r][c] == EMPTY) {
                            row_stack.add(r);
                            column_stack.add(c);
                            revealState[r][c] = TILE_OPENED;
                            revealedNumber = true;
                        } else {
                            // A flagged cell reached by the fill is opened and its flag uncounted.
                            // A flagged zero cell is not pushed, so the fill does not expand from
                            // it.
                            if (revealState[r][c] == TILE_FLAG) {
                                flagCount--;
                            }
                            revealState[r][c] = TILE_OPENED;
                        }
                    }
                }
            }
        } // BOMPPI
          else if (!isChord && state == MINE) {
            isBomb = true;
            revealState[row][column] = 4;
        } else { // NUMERO
            if (revealState[row][column] == TILE_OPENED && state != 0 && state != MINE) {
                int rowStart = row - 1;
                int columnStart = column - 1;
                int rowStop = row + 1;
                int columnStop = column + 1;

                if (rowStart < 0) {
                    rowStart = 0;
                }
                if (columnStart < 0) {
                    columnStart = 0;
                }
                if (rowStop > rows - 1) {
                    rowStop = rows - 1;
                }

                if (columnStop > columns - 1) {
                    columnStop = columns - 1;
                }

                // Chord: counts the flags in the clipped 3x3 window. The centre cell is open, so
                // it never adds to the count.
                int flags = 0;
                for (int r=rowStart;r<=rowStop;r++) {
                    for (int c=columnStart;c<=columnStop;c++) {
                        if (revealState[r][c] == TILE_FLAG) {
                            flags++;
                        }
                    }
                }

                // Only when the flags match the number, e.g. a 2 with exactly two flagged
                // neighbours, are all unflagged neighbours opened. A misplaced flag leaves a real
                // mine unflagged, which then opens as exploded and loses the game.
                if (flags == mines[row][column]) {
                    for (int r=rowStart;r<=rowStop;r++) {
                        for (int c=columnStart;c<=columnStop;c++) {
                            if (revealState[r][c] == TILE_FLAG) {
                                continue;
                            }
                            if (revealState[r][c] != TILE_OPENED) {
                                revealedNumber = true;
                            }
                            revealState[r][c] = TILE_OPENED;
                            if (mines[r][c] == MINE) {
                                revealState[r][c] = 4;
                                isBomb = true;
                            }
                            if (mines[r][c] == 0) {
                                // Opens without the end-of-game and sound checks, which this
                                // call runs once below.
                                this.revealCell(r, c, false, false);
                            }
                        }
                    }
                }
            } else if (!isChord) {
                // A plain click on a hidden or flagged number cell opens it.
                revealState[row][column] = TILE_OPENED;
                revealedNumber = true;
            }
        }

        // First move: the clicked cell is excluded from mines, and layouts are drawn until
        // isLayoutAccepted accepts. That probe has already revealed the click on the final layout,
        // so the first click never loses.
        if (allowRegenerate && gameActivity.firstMove) {
            int attemptCount = 0;
            do {
                generate(columns, rows, mineCount, row, column);
                attemptCount++;
            }
            while (!isLayoutAccepted(row, column, attemptCount));
            // Whatever the click did before the redraw is discarded, so the first move never
            // reports a mine.
            isBomb = false;
        }

        if (allowRegenerate && gameActivity.firstMove) {
            // Clearing firstMove stops later reveals from redrawing the board; the first move also
            // starts the timer.
            gameActivity.firstMove = false;
            gameActivity.resumeTimer();
        }

        if (allowRegenerate) {
            // Loss is checked before win, so a chord that opens a mine and also clears the rest of
            // the board still loses.
            if (isBomb) {
                playSound(loseSound, true);
                gameActivity.endGame(false);
            } else if (isSolved()) {
                playSound(winSound, true);
                gameActivity.endGame(true);
            } else if (revealedNumber) {
                playSound(clickSound, true);
            }
        }
        return isBomb;
    }

    /**
     * Skips sounds that are disabled in preferences or a player that failed to load. With
     * fromStart, a player already playing is rewound instead of started again; otherwise start
     * begins playback.
     */
    public void playSound(MediaPlayer player, boolean fromStart) {
        if (!MainActivity.prefs.isSoundsEnabled() || player == null) {
            return;
        }
        if (fromStart && player.isPlaying()) {
            player.seekTo(0);
        } else {
            player.start();
        }
    }
}
