/*
 * Runs one minesweeper round on screen: it builds the layout and a GameBoard from the chosen
 * difficulty, routes flag toggles and the end of the game through the board's tile and status
 * grids, and drives a GameTimer that only runs after the first move. An unfinished round is
 * serialized as a map of named values to the private file "save". That file is read back when the
 * state is built with the one-argument constructor. newgame and finishgame overwrite the file with
 * a null object so the round cannot be resumed. A winning non-custom score is handed to a
 * PositionResolver task, which destroy cancels if it is still running.
 */
package com.zenteren.states.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteren.MinesweeperActivity;
import com.zenteren.MinesweeperSettings;
import com.zenteren.R;
import com.zenteren.states.BaseState;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;
import com.zenteren.utils.AnalyticsHelper;
import com.zenteren.utils.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

import app.game.GameDialogs;

public class GameState extends BaseState {

	/**
	 * Replaced in create with the activity passed there; all layout lookups, preferences and file
	 * access go through it.
	 */
	private MinesweeperActivity context;

	// View
	private MinesweeperView minesweeperView;
	private ImageButton newGameButton;
	private ImageButton flagButton;
	public TextView timeTextView, minesTextView;
	/**
	 * Zoom mode read from preferences in the constructor and handed to the view on every newgame;
	 * a restored round sets the view's modeIndex from the save instead.
	 */
	int zoomMode;

	// Logic
	private GameBoard gameBoard;
	public GameTimer gameTimer;
	public Difficulty difficulty = Difficulty.BEGINNER;

	// public
	public HighScoreEntry score;
	/**
	 * Only set once a winning score is sent for ranking; destroy cancels it while it is still
	 * running.
	 */
	PositionResolver resolver;
	
	public boolean enableHaptics = true;
	/**
	 * Decides in initGame between restoring the save file and starting a fresh board.
	 */
	private boolean continueOldGame = false;

	/**
	 * Stays true until a first move; while true, startTimer does nothing and saveStateToFile
	 * writes nothing.
	 */
	public boolean firstmove = true;
	/**
	 * Set by finishgame; it blocks saving and restarting the timer, and makes a repeated
	 * finishgame call only clear the save.
	 */
	public boolean finished = false;
	public boolean flagMode = false; // if true, next click is set/unset flag
	public Vibrator vibrator;

	private int flagsCounter = 0; // Analytics data, how many times user flags
	private int failCount = 0;

	/*|*******************************************************************************
	 *|************************************ Init *************************************
	 *|******************************************************************************/
	public GameState(MinesweeperActivity context, Difficulty difficulty) {
		this(context, false, difficulty);
	}

	/**
	 * The BEGINNER value only sizes the first board built in initGame, which restoreStateFromFile
	 * then replaces with the saved grids, sizes and difficulty.
	 */
	public GameState(MinesweeperActivity context) {
		this(context, true, Difficulty.BEGINNER); // the actual difficulty is restored from the saved state
	}

	private GameState(MinesweeperActivity context, boolean continueOldGame, Difficulty difficulty) {
		this.context = context;
		this.difficulty = difficulty;
		this.continueOldGame = continueOldGame;
		this.gameTimer = new GameTimer(this.context, this);

		SharedPreferences preferences = context.getPreferences(Context.MODE_PRIVATE);
		// Defaults to 0 when no zoom mode has been stored yet.
		zoomMode = preferences.getInt("zoomMode", 0);
		// zoom mode 1 is not used on the small boards
		if (zoomMode == 1 && (difficulty == Difficulty.EASY || difficulty == Difficulty.BEGINNER))
			zoomMode = 2;

		AnalyticsHelper.TrackEvent(this.context, "Game", "Selected zoom mode", Integer.toString(zoomMode));
	}

	public void setHapticsEnabled(boolean haptics) {
		enableHaptics = haptics;
	}

    @Override
	public void create(MinesweeperActivity context) {
        // The field is refreshed from create's argument before initGame binds any views to it.
        this.context = context;
        initGame();
        Utils.initBannerAd(context, (LinearLayout)this.context.findViewById(R.id.ads), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", "Game");
	}

	@Override
	public void destroy() {
		// Runs on every call, even after the state is destroyed, and writes nothing for an
		// unstarted or finished round; the timer stops only afterwards, so the stored time is the
		// total as of the last 100 ms tick.
		saveStateToFile();
		if (!destroyed) {
			gameTimer.stopTimer();
			// cancel(true) may interrupt the ranking request, and the task's onCancelled closes
			// its progress dialog.
			if (resolver != null)
				resolver.cancel(true);
			super.destroy();
		}
	}

    private void initGame() {
        enableHaptics = MinesweeperSettings.getHapticsEnabled(context);

        // Every findViewById below depends on this layout being set first; a view missing from it
        // would come back null.
        context.setContentView(context.adsHelper.GetGameLayout());

        timeTextView = (TextView)context.findViewById(R.id.time);
        minesweeperView = (MinesweeperView)context.findViewById(R.id.mw);
        newGameButton = (ImageButton)context.findViewById(R.id.newgame);
        flagButton = (ImageButton)context.findViewById(R.id.flag);
        RelativeLayout container = (RelativeLayout)context.findViewById(R.id.container);
        minesTextView = (TextView)context.findViewById(R.id.mines);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        minesTextView.setTextSize(16);
        minesTextView.setTypeface(tf);
        timeTextView.setTextSize(16);
        timeTextView.setTypeface(tf);
        minesTextView.setTextColor(Color.RED);
        timeTextView.setTextColor(Color.RED);

        // Loads the static width, height and mine count for this difficulty, which the next three
        // lines read.
        MinesweeperSettings.setDifficulty(this.difficulty);

        int mines = MinesweeperSettings.mines;
        int width = MinesweeperSettings.width;
        int height = MinesweeperSettings.height;

        this.gameBoard = new GameBoard(this, width, height, mines);

        // %03d pads to three digits, e.g. 10 mines shows as 010.
        minesTextView.setText(String.format("%03d", this.gameBoard.mines));

        minesweeperView.initView(this, this.gameBoard, container);
        // The view is initialised with the board before either path, since both the restore and
        // newgame set its zoom and scroll fields.
        if (continueOldGame) {
            restoreStateFromFile();
        } else {
            newgame();
        }
    }
	
	/**
	 * Called after a restore; a round that is finished or still has no move keeps the clock
	 * stopped.
	 */
	public void startTimer() {
		if (!firstmove && !finished) // do not start unless at least one click has
										// been done
		{
			gameTimer.startTimer();
		}
	}
	
	public void newgame() {
		flagsCounter = 0;
		newGameButton.setImageResource(R.drawable.impossible_smiley);
		flagButton.setImageResource(R.drawable.flag_btn);
		gameBoard.flagged = 0;
		minesTextView.setText(String.format("%03d", gameBoard.mines));

		firstmove = true;
		flagMode = false;
		finished = false;

		// The timer is reset before the board is regenerated, so the display returns to 0.0 with
		// the clock stopped.
		gameTimer.resetTimer();
		gameBoard.generateGameBoard();
		minesweeperView.setMode(zoomMode, MinesweeperSettings.maxzoomMode);

		// Clears any saved round so that reopening the game does not resume the abandoned one.
		deleteState();
	}

	/**
	 * Toggles a flag on a CLOSED or FLAGGED cell and returns true; any other status is left alone
	 * and gives false. Every call counts in flagsCounter, even one that changes nothing.
	 */
	public boolean flag(int x, int y) {
		flagsCounter++;
		// status 1 = unopened, 3 = flagged
		if (gameBoard.status[x][y] == gameBoard.CLOSED) {
			gameBoard.status[x][y] = gameBoard.FLAGGED;
			gameBoard.flagged++;
			if (firstmove) // "first" click is setting bomb
			{
				firstmove = false;
				gameTimer.startTimer();
			}
			// The counter shows the board's minesNotFlagged value after the change.
			minesTextView.setText(String.format("%03d", gameBoard.minesNotFlagged()));
			return true;
		} else if (gameBoard.status[x][y] == gameBoard.FLAGGED) {
			gameBoard.status[x][y] = gameBoard.CLOSED;
			gameBoard.flagged--;
			minesTextView.setText(String.format("%03d", gameBoard.minesNotFlagged()));
			return true;
		}
		return false;
	}

	public void saveStateToFile() {
		if (finished || firstmove)
			return; // dont save if no fields are uncovered

		try {
			// All values go into one HashMap written with Java serialization; restoreStateFromFile
			// reads each key back by name, so a renamed or dropped key makes that restore fall
			// back to newgame.
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("tiles", gameBoard.tiles);
			map.put("status", gameBoard.status);

			map.put("finished", finished);
			map.put("firstmove", firstmove);
			map.put("width", gameBoard.width);
			map.put("height", gameBoard.height);
			map.put("mines", gameBoard.mines);
			// cellHeight is stored under sizex and cellWidth under sizey; the restore reads them
			// back with the same pairing.
			map.put("sizex", minesweeperView.cellHeight);
			map.put("sizey", minesweeperView.cellWidth);
			map.put("zoomMode", minesweeperView.modeIndex);
			// The key "minzoomMode" holds modeCount. restoreStateFromFile reads the same key, so
			// both must change together.
			map.put("minzoomMode", minesweeperView.modeCount);
			map.put("gametimeMillis", gameTimer.getTimeMillis());
			map.put("flagged", gameBoard.flagged);
			map.put("flagMode", flagMode);
			map.put("scrollX", minesweeperView.scrollX);
			map.put("scrollY", minesweeperView.scrollY);
			map.put("landscapeMode", minesweeperView.landscapeMode);
			map.put("difficulty", difficulty.ordinal());
			map.put("version", context.saveGameVersion);

			map.put("zoomValid", minesweeperView.zoomValid);
			map.put("maxScrollHeight", minesweeperView.maxScrollHeight);
			map.put("maxScrollWidth", minesweeperView.maxScrollWidth);

			// MODE_PRIVATE replaces any earlier contents of the save file.
			FileOutputStream out = context.openFileOutput("save", Context.MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(out);
			objectOutput.writeObject(map);
			objectOutput.flush();
			objectOutput.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}
	
	@SuppressWarnings("unchecked")
	public void restoreStateFromFile() {
		HashMap<String, Object> map = null;
		try {
			// Any failure while opening or reading returns at once, without starting a new round
			// or the timer.
			FileInputStream in = context.openFileInput("save");
			ObjectInputStream objectInput = new ObjectInputStream(in);

			map = (HashMap<String, Object>) objectInput.readObject();
			objectInput.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (StreamCorruptedException e) {
			return;
		} catch (IOException e) {
			return;
		} catch (ClassNotFoundException e) {
			return;
		} catch (Exception e) {
			return;
		}

		// A file holding only the null written by deleteState reads back as null, so nothing is
		// restored and only startTimer runs.
		if (map != null) {
			try {
				gameBoard.tiles = (int[][]) map.get("tiles");
				gameBoard.status = (int[][]) map.get("status");

				// Values are read through toString and parse rather than casts, so boxed Integer,
				// Long and Boolean entries all convert; a missing key throws and sends control to
				// newgame below.
				finished = Boolean.parseBoolean(map.get("finished").toString());
				firstmove = Boolean.parseBoolean(map.get("firstmove").toString());
				gameBoard.width = Integer.parseInt(map.get("width").toString());
				gameBoard.height = Integer.parseInt(map.get("height").toString());
				gameBoard.mines = Integer.parseInt(map.get("mines").toString());
				minesweeperView.cellHeight = Integer.parseInt(map.get("sizex").toString());
				minesweeperView.cellWidth = Integer.parseInt(map.get("sizey").toString());
				minesweeperView.modeIndex = Integer.parseInt(map.get("zoomMode").toString());
				minesweeperView.modeCount = Integer.parseInt(map.get("minzoomMode").toString());
				gameTimer.setTime(Long.parseLong(map.get("gametimeMillis").toString()));
				gameBoard.flagged = Integer.parseInt(map.get("flagged").toString());
				flagMode = Boolean.parseBoolean(map.get("flagMode").toString());
				minesweeperView.scrollX = Integer.parseInt(map.get("scrollX").toString());
				minesweeperView.scrollY = Integer.parseInt(map.get("scrollY").toString());
				minesweeperView.maxScrollHeight = Integer.parseInt(map.get("maxScrollHeight").toString());
				minesweeperView.maxScrollWidth = Integer.parseInt(map.get("maxScrollWidth").toString());
				minesweeperView.zoomValid = Boolean.parseBoolean(map.get("zoomValid").toString());

				// Difficulty is stored by ordinal, e.g. 0 for the first constant; an ordinal with
				// no match keeps the current difficulty.
				int diffID = Integer.parseInt(map.get("difficulty").toString());
				for (Difficulty diff : Difficulty.values())
					if (diff.ordinal() == diffID)
						this.difficulty = diff;

				minesTextView.setText(String.format("%03d", gameBoard.minesNotFlagged()));
				if (flagMode)
					((ImageButton) context.findViewById(R.id.flag)).setImageResource(R.drawable.flag_btn_pushed);
				else
					((ImageButton) context.findViewById(R.id.flag)).setImageResource(R.drawable.flag_btn);

				// The zoom and layout are recomputed from the restored cell sizes before the
				// scroll position is reapplied.
				minesweeperView.updateZoomAndLayout();
				minesweeperView.restoreScroll();

			} catch (Exception e) {
				// Any bad or missing value drops the partial restore and starts a fresh board,
				// which also clears the save file.
				newgame();
			}
		}

		// Resumes the clock only for an unfinished round in which a move has been made.
		startTimer();
	}

	/**
	 * Ends the round once; a repeated call after finished is set only clears the save file. A win
	 * flags every mine, while a loss marks misplaced flags and reveals unflagged mines.
	 */
	public void finishgame(final boolean won) {
		AnalyticsHelper.TrackEvent(context, "Game", "Game end - flagged n times", Integer.toString(flagsCounter));

		if (finished) {
			deleteState();
			return;
		}

		if (won) {

			// automatically flag unflagged mines (tile 9 = mine, status 3 = flagged)
			for (int x = 0; x < gameBoard.height; x++)
				for (int y = 0; y < gameBoard.width; y++)
					if (gameBoard.tiles[x][y] == gameBoard.MINE) {
						// Mines are flagged here without updating flagged, so the counter is
						// written as 000 rather than taken from minesNotFlagged.
						gameBoard.status[x][y] = gameBoard.FLAGGED;
					}

			minesTextView.setText(String.format("%03d", 0));




		} else {
			// Lost the game!!
			// Mark wrong flags and show the unflagged mines
			if (enableHaptics)
				vibrator.vibrate(100);

			// The two checks in this loop touch separate cells: the first turns only flagged
			// non-mines into FALSEFLAGGED, the second turns only mines that are neither flagged
			// nor EXPLODED into VISIBLE.
			for (int x = 0; x < gameBoard.height; x++)
				for (int y = 0; y < gameBoard.width; y++) {
					// Mark wrong flags
					if ((gameBoard.status[x][y] != gameBoard.EXPLODED) && 
						(gameBoard.tiles[x][y] != gameBoard.MINE) &&
						gameBoard.status[x][y] == gameBoard.FLAGGED)
						gameBoard.status[x][y] = gameBoard.FALSEFLAGGED;
					
					if ((gameBoard.status[x][y] != gameBoard.EXPLODED) && 
						(gameBoard.tiles[x][y] == gameBoard.MINE) && 
						(gameBoard.status[x][y] != gameBoard.FLAGGED))
						gameBoard.status[x][y] = gameBoard.VISIBLE;

				}
		}// end of else

		// Stopping here adds the time since the last tick, so the score read below is current.
		gameTimer.stopTimer();

		finished = true;

		if (won) {

			newGameButton.setImageResource(R.drawable.facewin);

			if (difficulty != Difficulty.CUSTOM ) {
				
				score = new HighScoreEntry(context);
				score.difficulty = difficulty;
				// getTime caps the result at 999 seconds, e.g. 1,200,000 ms is scored as 999.0.
				score.time = (float) gameTimer.getTime();
				// A time that does not qualify only gets a dialog; a qualifying one goes to
				// saveHighScores for ranking.
				if (score.getType(context) == HighScoreListType.NOT_HIGHSCORE)
					GameDialogs.showNotHighScore(context, difficulty);
				else
					saveHighScores();
					
			}
			else
				AnalyticsHelper.TrackEvent(context, "Game", "Win game", Difficulty.CUSTOM.toString());
		}// end of won()
		else {
			// Lost game
			context.toGame = true;
			context.toDifficulty = difficulty;
			failCount++;
			newGameButton.setImageResource(R.drawable.facelose);

			context.displayInterstitial("Lose game");
		}

		// Every ending clears the save, so a finished round is never offered for resume.
		deleteState();
	}

	private void saveHighScores() {
		AnalyticsHelper.TrackEvent(context, "Game", "Win game (high score)", difficulty.toString());

		// Kept in a field so destroy can cancel it; the dialog is set before execute because
		// onPostExecute dismisses it without a null check.
		resolver = new PositionResolver(context);
		resolver.setDialog(GameDialogs.createProgressDialog(context, resolver));
		resolver.execute(score);
	}

	public void deleteState() {
		try {
			// Writes a serialized null instead of removing the file; restoreStateFromFile reads it
			// back as a null map and restores nothing.
			FileOutputStream out = context.openFileOutput("save", Context.MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(out);
			objectOutput.writeObject(null);
			objectOutput.flush();
			objectOutput.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}

	public boolean toggleFlagMode() {
		// Returns the mode after the toggle, e.g. true when the next click should set or clear a
		// flag.
		flagMode = !flagMode;
		return flagMode;
	}

	@Override
	public String getScreenName() {

		// Appends the difficulty's toString, so each difficulty reports its own screen name.
		return "Game | " + difficulty.toString();
	}
}
