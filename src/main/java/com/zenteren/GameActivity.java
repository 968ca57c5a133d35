/*
 * Runs one minesweeper round. onCreate reads the difficulty and a continue flag from the intent,
 * and setupBoard builds the Board and MinesweeperView and then either restores the saved game or
 * resets. Button taps go through gameEventHandler and flag taps through toggleFlag, while endGame
 * settles a win or loss, updates the counters and may submit a high score. The round is kept as a
 * HashMap serialized to the private file "save": saveGame writes it on pause, and clearSave
 * overwrites it with null whenever a round resets or ends. The timer runs only once the first move
 * has been made and the game is not finished.
 */
package com.zenteren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenteren.states.game.MinesweeperView;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import app.core.MainActivity;

import app.game.Board;
import app.game.GameDialogs;
import app.game.GameTimer;
import app.game.HighScoreSaveTask;

import app.ads2.AdBanner;
import app.ads2.EventParam;
import app.ads2.InsetsPadding;

public class GameActivity extends MainActivity {
	// pelin pelikentän laidalla olevat tekstinäkymät
	public TextView mineCounter, timerView;
	// Pelin muisti, pelikentän tilaa kuvaavat taulukot
	public Board board;
	/**
	 * Default only; onCreate replaces it from the intent, and loadGame replaces it with the saved
	 * difficulty.
	 */
	public Difficulty difficulty = Difficulty.BEGINNER;
	public boolean vibrateEnabled = true;
	// tarviiko jatkaa..
	private boolean continueOldGame = false;
	// ensimmäisen siirron tunnistus
	public boolean firstMove = true;
	// onko peli loppunut?
	public boolean finished = false;
	// onko lippu kytketty
	public boolean flagMode = false;
	private int moveCount = 0, lossCount = 0;
	private MinesweeperView boardView;
	private ImageButton faceButton, flagButton;
	public GameTimer timer;
	public Vibrator vibrator;
	/**
	 * Zoom mode the player had before endGame forced mode index 2; resetGame hands it back to
	 * boardView.setMode.
	 */
	public int savedZoom;
	/**
	 * Score waiting to be saved by submitScore; set only for won games that are not CUSTOM.
	 */
	public HighScoreEntry pendingEntry;
	HighScoreSaveTask saveTask;

	/**
	 * The three arguments are kept only for CUSTOM, because the switch overwrites them for the
	 * four presets. For example, EXPERT becomes 19 columns by 26 rows with 99 mines, whatever the
	 * intent held.
	 */
	private void setupBoard(int newwidth, int newheight, int minecount) {
		// Create layoutreference
		vibrateEnabled = prefs.isHapticsEnabled();

		// Must come before every findViewById below, or those lookups would find no views.
		setContentView(adsHelper.getLayoutId());
		timerView = (TextView) findViewById(R.id.timerView);
		boardView = (MinesweeperView) findViewById(R.id.boardContainer);
		faceButton = (ImageButton) findViewById(R.id.buttonFace);
		flagButton = (ImageButton) findViewById(R.id.btnFlag);
		RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.boardsss);
		LinearLayout defaultzoomalive = (LinearLayout) findViewById(R.id.defaultzoomalive);
		mineCounter = (TextView) findViewById(R.id.mineCount);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		Typeface newTypeface = Typeface.create(Typeface.SANS_SERIF,
				Typeface.BOLD);
		mineCounter.setTextSize(16);
		mineCounter.setTypeface(newTypeface);
		timerView.setTextSize(16);
		timerView.setTypeface(newTypeface);
		mineCounter.setTextColor(Color.RED);
		timerView.setTextColor(Color.RED);

		// Examine the difficulty setting.
		// Aseta ruudukon mitat ja miinojen määrä
		switch (difficulty) {
		case BEGINNER:
			newwidth = 8;
			newheight = 10;
			minecount = 7;
			break;
		case EASY:
			newwidth = 9;
			newheight = 14;
			minecount = 15;
			break;
		case INTERMEDIATE:
			newwidth = 15;
			newheight = 20;
			minecount = 40;
			break;
		case EXPERT:
			newwidth = 19;
			newheight = 26;
			minecount = 99;
			break;
		}
		// tehdään miinakenttä
		board = new Board(this, newwidth, newheight, minecount);
		// Luo miinalasketin
		mineCounter.setText(String.format("%03d", (board.mineCount)));
		boardView.zoom = prefs.getScaleFactor();
		// The zoom is set before init so that init can use the stored scale factor.
		boardView.init(this, board, relativelayout, defaultzoomalive);

		// Both branches use board, boardView and the buttons, so they have to run after everything
		// above exists.
		if (continueOldGame) {
			loadGame();
		} else {
			resetGame();
		}
	}

	private void bindClickListener(int id) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameEventHandler(v);
			}
		});
	}

	/**
	 * The exact-class test means only plain ImageButtons are handled; the three buttons are told
	 * apart by id.
	 */
	public void gameEventHandler(View v) {
		MinesweeperView gridView = (MinesweeperView) findViewById(R.id.boardContainer);
		if (v.getClass() == ImageButton.class) {
			ImageButton image = (ImageButton) v;
			if (image.getId() == R.id.btnZoom) {
				gridView.nextMode();
			} else if (image.getId() == R.id.buttonFace) {
				// face painettu, tee uusi peli
				if (finished) {
					// A finished round restarts at once, while a round still in play first asks
					// for confirmation through a dialog.
					resetGame();
					analytics.logEvent("level_start", EventParam.difficulty,
							difficulty.toString());
				} else
					GameDialogs.showNewGameDialog(this);
			} else if (image.getId() == R.id.btnFlag) {
				if (toggleFlagMode())
					image.setImageResource(R.drawable.flag_btn_pushed);
				else
					image.setImageResource(R.drawable.flag_btn);
			}
		}
	}

	/**
	 * Writes a null map instead of deleting the file, so loadGame later reads null, skips the
	 * restore and leaves a fresh board. Write errors are ignored.
	 */
	public void clearSave() {
		try {
			FileOutputStream f = openFileOutput("save", MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(f);
			HashMap<String, Object> tempHashMap = null;
			o.writeObject(tempHashMap);
			o.flush();
			o.close();
		} catch (IOException e) {
		}
	}

	// Ends the game; won tells whether the player won
	public void endGame(boolean won) {
		// jos peli jo päättynyt ei päivitystä mutta alla jatketaan kuitenkin
		if (!finished) {
			// This guard keeps a second call from counting the result twice. The zoom change and
			// clearSave below still run on every call.
			if (won) {
				// Flag all mines
				for (int row = 0; row < board.rows; row++)
					for (int column = 0; column < board.columns; column++)
						if (board.mines[row][column] == board.MINE)
							board.revealState[row][column] = board.TILE_FLAG;
				mineCounter.setText(String.format("%03d", (0)));
				prefs.incrementWinCount(difficulty);
			} else {
				if (vibrateEnabled)
					vibrator.vibrate(new long[] { 0, 10, 100, 10 }, -1);
				// mark wrong flags and show the unflagged mines
				for (int row = 0; row < board.rows; row++)
					for (int column = 0; column < board.columns; column++) {
						// A flag on a tile that is neither opened nor a mine becomes
						// TILE_WRONG_FLAG.
						if (board.revealState[row][column] != board.TILE_OPENED
								&& board.mines[row][column] != board.MINE)
							if (board.revealState[row][column] == board.TILE_FLAG)
								board.revealState[row][column] = board.TILE_WRONG_FLAG;
						// An unopened mine without a flag is shown as TILE_MINE, and mines the
						// player flagged keep their flag.
						if (board.revealState[row][column] != board.TILE_OPENED
								&& board.mines[row][column] == board.MINE)
							if (board.revealState[row][column] != board.TILE_FLAG)
								board.revealState[row][column] = board.TILE_MINE;
					}
				prefs.incrementLossCount(difficulty);
			}
			timer.stop();
			finished = true;
			if (won) {
				analytics.logEvent("level_end", EventParam.difficulty, difficulty.toString());
				faceButton.setImageResource(R.drawable.facewin);
				// CUSTOM boards never enter the high scores.
				if (difficulty != Difficulty.CUSTOM) {
					pendingEntry = new HighScoreEntry(this);
					pendingEntry.difficulty = difficulty;
					pendingEntry.time = (float) timer.getSeconds();
					// Only entries that qualify for a list are uploaded; the others get a dialog
					// instead.
					if (pendingEntry.getType(this) == HighScoreListType.NOT_HIGHSCORE)
						GameDialogs.showNotHighScore(this, difficulty);
					else
						submitScore();
				}
			} else {
				lossCount++;
				faceButton.setImageResource(R.drawable.facelose);
				adsHelper.showInterstitial(this, "Lose game", difficulty, false,false);
			}
		}
		// Keeps the player's zoom so resetGame can restore it after the view is forced to mode 2
		// here.
		savedZoom = boardView.modeIndex;
		boardView.modeIndex = 2;
		boardView.updateZoomAndLayout();
		clearSave();
	}

	/**
	 * Returns true only when a tile switched between NORMAL and FLAG. Any other state returns
	 * false, but moveCount has already gone up.
	 */
	public boolean toggleFlag(int row, int column) {
		moveCount++;
		// Toggle the flag between Flagged and Normal
		if (board.revealState[row][column] == board.TILE_NORMAL) {
			board.revealState[row][column] = board.TILE_FLAG;
			board.flagCount++;

			// the first flag starts the clock
			if (firstMove) {
				firstMove = false;
				timer.start();
			}
			// Update the mine counter
			mineCounter.setText(String.format("%03d", board.getRemainingMines()));
			board.playSound(board.flagSound, true);
			return true;
		} else if (board.revealState[row][column] == board.TILE_FLAG) {
			// Set to Normal
			board.revealState[row][column] = board.TILE_NORMAL;
			board.flagCount--;
			// Update the mine counter
			mineCounter.setText(String.format("%03d", board.getRemainingMines()));
			board.playSound(board.flagSound, true);
			return true;
		}
		return false;
	}

	/**
	 * Brings the activity and the board back to a first-move state. clearSave at the end makes
	 * sure a later continue cannot reload the round that just ended.
	 */
	public void resetGame() {
		// flag mode off, finished=false, timer clear
		moveCount = 0;
		// Revert back to Simple Face :-)
		faceButton.setImageResource(R.drawable.impossible_smiley);
		flagButton.setImageResource(R.drawable.flag_btn);
		board.flagCount = 0;
		mineCounter.setText(String.format("%03d", (board.mineCount)));
		firstMove = true;
		flagMode = false;
		finished = false;
		// Reset the clock
		timer.reset();
		board.reset();
		// Restores the zoom that endGame saved in savedZoom before forcing mode index 2.
		boardView.setMode(savedZoom, 2);
		clearSave();
	}

	/**
	 * If the file can't be read, the method returns early without starting the timer. A null map,
	 * as written by clearSave, skips the restore. A missing key fails on toString() and falls to
	 * resetGame. Keys must match the ones written in saveGame.
	 */
	public void loadGame() {
		FileInputStream in = null;
		HashMap<String, Object> tempHashMap = null;
		try {
			in = openFileInput("save");
			ObjectInputStream oo = new ObjectInputStream(in);
			tempHashMap = (HashMap<String, Object>) oo.readObject();
			oo.close();
		} catch (Exception e) {
			return;
		}
		if (tempHashMap != null) {
			try {
				board.mines = (int[][]) tempHashMap.get("tiles");
				board.revealState = (int[][]) tempHashMap.get("status");
				finished = Boolean.parseBoolean(tempHashMap.get("finished").toString());
				firstMove = Boolean.parseBoolean(tempHashMap.get("firstmove").toString());
				board.columns = Integer.parseInt((tempHashMap.get("width").toString()));
				board.rows = Integer.parseInt((tempHashMap.get("height").toString()));
				board.mineCount = Integer.parseInt(tempHashMap.get("mines")
						.toString());
				// Reads "sizex" into cellHeight and "sizey" into cellWidth, the same pairing
				// saveGame uses when writing, so the values round-trip.
				boardView.cellHeight = Integer.parseInt(tempHashMap.get("sizex").toString());
				boardView.cellWidth = Integer.parseInt(tempHashMap.get("sizey")
						.toString());
				boardView.modeIndex = Integer.parseInt(tempHashMap.get("zoomMode")
						.toString());
				boardView.modeCount = Integer.parseInt(tempHashMap.get("minzoomMode")
						.toString());
				timer.restore(Long.parseLong(tempHashMap.get("gametimeMillis").toString()));
				board.flagCount = Integer.parseInt(tempHashMap.get("flagged")
						.toString());
				flagMode = Boolean.parseBoolean(tempHashMap.get("flagMode").toString());
				boardView.scrollX = Integer.parseInt(tempHashMap.get("scrollX").toString());
				boardView.scrollY = Integer.parseInt(tempHashMap.get("scrollY").toString());
				// A save without "mScaleFactor" keeps the zoom taken from prefs in setupBoard.
				if (tempHashMap.get("mScaleFactor") != null)
					boardView.zoom = Float.parseFloat(tempHashMap.get("mScaleFactor").toString());
				// Difficulty is stored as an ordinal. An ordinal that matches no value leaves the
				// current difficulty, and reordering the enum would change what old saves mean.
				int diff = Integer.parseInt(tempHashMap.get("difficulty").toString());
				for (Difficulty d : Difficulty.values())
					if (d.ordinal() == diff)
						difficulty = d;
				// Update the mine counter
				mineCounter.setText(String.format("%03d", board.getRemainingMines()));
				if (flagMode)
					((ImageButton) findViewById(R.id.btnFlag)).setImageResource(R.drawable.flag_btn_pushed);
				else
					((ImageButton) findViewById(R.id.btnFlag)).setImageResource(R.drawable.flag_btn);
				boardView.updateZoomAndLayout();
				boardView.restoreScroll();
			} catch (Exception ee) {
				resetGame();
			}
		}
		// Starts the clock only when a move has been made and the game is not finished.
		resumeTimer();
	}

	public void saveGame() {
		// finished ei tarvi savee...
		if (!finished) {
			// Unfinished rounds with no move yet are not written, so they leave whatever save is
			// already on disk.
			if (!firstMove) {
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
				tempHashMap.put("tiles", board.mines);
				tempHashMap.put("status", board.revealState);
				tempHashMap.put("finished", finished);
				tempHashMap.put("firstmove", firstMove);
				tempHashMap.put("width", board.columns);
				tempHashMap.put("height", board.rows);
				tempHashMap.put("mines", board.mineCount);
				tempHashMap.put("sizex", boardView.cellHeight);
				tempHashMap.put("sizey", boardView.cellWidth);
				tempHashMap.put("zoomMode", boardView.modeIndex);
				tempHashMap.put("minzoomMode", boardView.modeCount);
				// Elapsed milliseconds are stored so that loadGame can hand them to timer.restore.
				tempHashMap.put("gametimeMillis", timer.getElapsedMillis());
				tempHashMap.put("flagged", board.flagCount);
				tempHashMap.put("flagMode", flagMode);
				tempHashMap.put("scrollX", boardView.scrollX);
				tempHashMap.put("scrollY", boardView.scrollY);
				tempHashMap.put("difficulty", difficulty.ordinal());
				tempHashMap.put("version", 5);
				tempHashMap.put("mScaleFactor", boardView.zoom);
				FileOutputStream f;
				try {
					f = openFileOutput("save", MODE_PRIVATE);
					ObjectOutputStream o = new ObjectOutputStream(f);
					o.writeObject(tempHashMap);
					o.flush();
					o.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Ota pelin leveys, pituus ja miinojen haku
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Ota ilmoitetaan tarviikö jatkaa vanhaa peliä
		continueOldGame = Boolean.parseBoolean(intent
				.getStringExtra("CONTINUEOLDGAME"));
		if (!continueOldGame) {
			String d = intent.getStringExtra("DIFFICULTY");
			if (d == null)
				d = "BEGINNER";
			// valueOf throws for a name that is not a Difficulty constant.
			difficulty = Difficulty.valueOf(d);

			SharedPreferences settings = getSharedPreferences("companuminesweeper", 0);
			boolean showHelp = settings.getBoolean("showhelp", true);
			// The help dialog appears while the "showhelp" preference is true or missing. It is
			// shown only for new games.
			if (showHelp) {
				GameDialogs.showHelp(this);
			}
		}
		timer = new GameTimer(this, this);
		// For BEGINNER and EASY, zoom mode 1 is replaced by 2. When continuing, difficulty is
		// still the BEGINNER default here, since loadGame runs later, so the replacement applies
		// then too.
		savedZoom = prefs.getZoomMode();
		if (savedZoom == 1)
			if (difficulty == Difficulty.EASY
					|| difficulty == Difficulty.BEGINNER)
				savedZoom = 2;
		// The extras default to 0 and matter only for CUSTOM.
		setupBoard(intent.getIntExtra("WIDTH", 0), intent.getIntExtra("HEIGHT", 0),
				intent.getIntExtra("MINES", 0));

		AdBanner.load( GameActivity.this, (LinearLayout)findViewById( R.id.banner_ad_container ), "YOUR_GAME_AD_UNIT_ID", "Game");
		// Bound after setupBoard because the views exist only after its setContentView.
		bindClickListener(R.id.buttonFace);
		bindClickListener(R.id.btnFlag);
		bindClickListener(R.id.btnZoom);
		InsetsPadding.applyMaxInsets(this);
	}

	@Override
	public void onPause() {
		// The save is written on every pause, so onStop below can close an unfinished game and it
		// can still be continued.
		saveGame();
		timer.stop();
		// Cancels an upload still running so it does not outlive the activity.
		if (saveTask != null)
			saveTask.cancel(true);
		super.onPause();
	}

	public void resumeTimer() {
		if (!firstMove && !finished)
			timer.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An unfinished game closes the activity when it is hidden; it survives only through the
		// file written in onPause.
		if (!finished)
			this.finish();
	}

	private void submitScore() {
		// A new task is created for each submission. onPause uses this reference to cancel it.
		saveTask = new HighScoreSaveTask(this);
		saveTask.setProgressDialog(GameDialogs.createProgressDialog(this,
				saveTask));
		saveTask.execute(pendingEntry);
	}

	public boolean toggleFlagMode() {
		flagMode = !flagMode;
		return flagMode;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Same rule as resumeTimer: the clock runs only after the first move and before the end.
		if (!finished && !firstMove) {
			timer.start();
		}
	}
}
