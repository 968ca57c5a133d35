/*
 * Runs the game as a series of screen states (BaseState), and setState tears down the current
 * screen before it builds the next one. Navigation to high scores, or back out of a screen,
 * happens in two steps. First the toGame, toMenu, toDifficulty and toWeeklyTop fields record the
 * target and an interstitial is shown. Then SetStateAfterInterstitials reads those fields to pick
 * the screen, and onStart and onResume check toDifficulty. Layout click handlers send menu, game
 * and high-score actions to the current state, and the options menu toggles haptics through
 * MinesweeperSettings.
 */
package com.zenteren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenteren.states.BaseState;
import com.zenteren.states.MenuState;
import com.zenteren.states.SplashScreenState;
import com.zenteren.states.game.Dialogs;
import com.zenteren.states.game.GameState;
import com.zenteren.states.game.MinesweeperView;
import com.zenteren.states.highscores.CountryResolver;
import com.zenteren.states.highscores.HighScoresState;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;
import com.zenteren.utils.AdsHelper;
import com.zenteren.utils.AnalyticsHelper;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Locale;

import app.core.MainActivity;
import app.game.GameDialogs;

public class MinesweeperActivity extends MainActivity {
	public BaseState state;
	/**
	 * hasSavedGame compares the save file's "version" entry with this number, so a save with any
	 * other version counts as no save.
	 */
	public final int saveGameVersion = 5;
	public String countryCode = "";
	/**
	 * Screen that back navigation returns to; the one-argument setState resets it to a new
	 * MenuState, so only the two-argument overload keeps another value.
	 */
	public BaseState previousState = new MenuState();
	public boolean toGame = false;
	public boolean toMenu = false;
	private Tracker tracker = null;
	public AdsHelper adsHelper = null;

	public boolean isDebuggable() {
		return false;
	}

	public boolean toWeeklyTop;
	public Difficulty toDifficulty = null;

	/**
	 * Builds the tracker on the first call and reuses it afterwards; synchronized so two
	 * concurrent first calls cannot each create one.
	 */
	synchronized public Tracker getTracker() {
		if (tracker != null) {
			return tracker;
		}

		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);

		return tracker;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// A non-null toDifficulty means a navigation is still pending, so it is carried out
		// without clearing the flags; otherwise a missing or outdated save leads to the splash
		// screen and a valid save leads to the menu.
		if (toDifficulty != null) {
			SetStateAfterInterstitials(false);
		} else {
			if (!hasSavedGame())
				setState(new SplashScreenState(false));
			else
				setState(new MenuState());
		}
	}

	/**
	 * Picks the next screen from the pending flags; for example, pressing back on high scores
	 * opened from an EXPERT game sets toGame, so a new GameState is built with the high-score
	 * screen's difficulty. The second check then stops a second game from being created. With
	 * neither toGame nor toMenu set, high scores open with the current screen as previousState.
	 * clear resets all four flags.
	 */
	public void SetStateAfterInterstitials(boolean clear) {
		if (toGame) {
			if (state.getClass() == HighScoresState.class) {
				setState(new GameState(this,
						((HighScoresState) state).difficulty));
			}

			if (state.getClass() != GameState.class)
				setState(new GameState(this, toDifficulty));
		} else if (toMenu) {
			if (state.getClass() != MenuState.class)
				setState(new MenuState());
		} else
			setState(new HighScoresState(toDifficulty, toWeeklyTop), state);

		if (clear) {
			toDifficulty = null;
			toMenu = false;
			toWeeklyTop = false;
			toGame = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no pending navigation, any screen except a still-running splash screen is replaced
		// by the menu; a null state is left alone.
		if (toDifficulty == null)
			if ((state != null && state.getClass() != SplashScreenState.class)
					|| (state != null
							&& state.getClass() == SplashScreenState.class && !((SplashScreenState) state).running))
				setState(new MenuState());

		// Cleared so that a later resume does not treat the old target as pending again.
		toDifficulty = null;
	}

	@Override
	public void onStop() {
		super.onStop();

		// onPause also destroys the state, so destroy can run twice for one screen before the next
		// setState.
		state.destroy();

		FlurryAgent.onEndSession(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// from norwegian to norwegian (bokmål)
		Locale locale = getResources().getConfiguration().locale;
		if (locale.getLanguage().equals("no")
				|| locale.getLanguage().equals("nb")
				|| locale.getLanguage().equals("nn")) {
			locale = new Locale("no", "NO");
			Configuration config = new Configuration();
			config.locale = locale;
			Resources res = getBaseContext().getResources();
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		// Android requires window features to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// The SIM's ISO country code is upper-cased (for example "fi" becomes "FI") and is later
		// used as the high-score country filter.
		countryCode = tm.getSimCountryIso().toUpperCase();

		// fallback if sim does not have that info
		if (countryCode == null || countryCode.length() == 0) {
			CountryResolver countryResolver = new CountryResolver(this);
			countryResolver.execute("");
		}

		adsHelper = new AdsHelper(this);
	}

	public void displayInterstitial(String from) {
		adsHelper.displayInterstitial(from);
	}

	/**
	 * Reads the serialized map in the private file "save"; any failure, such as a missing file,
	 * unreadable data or a missing "version" key, is swallowed and gives false.
	 */
	public boolean hasSavedGame() {
		boolean result = false;
		try {
			FileInputStream fileInput = openFileInput("save");
			ObjectInputStream objectInput = new ObjectInputStream(fileInput);

			@SuppressWarnings("unchecked")
			HashMap<String, Object> gameState = (HashMap<String, Object>) objectInput
					.readObject();
			objectInput.close();

			if (gameState != null)
				result = Integer.parseInt(gameState.get("version").toString()) == saveGameVersion;
		} catch (Exception e) {
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();

		state.destroy();
	}

	/**
	 * The old state is destroyed before the new one is created, so the two never hold screen
	 * resources at the same time.
	 */
	public void setState(BaseState state) {
		if (this.state != null)
			this.state.destroy();

		previousState = new MenuState();

		this.state = state;
		this.state.create(this);

		AnalyticsHelper.TrackScreen(this, state);
	}

	public void setState(BaseState state, BaseState previousState) {
		// previousState is assigned after the call because setState resets it to the menu.
		setState(state);
		this.previousState = previousState;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on every screen except the menu: this method only records the target
		// from previousState and shows an interstitial, and no state switch happens here. A
		// previous HighScoresState sets neither toGame nor toMenu, which makes
		// SetStateAfterInterstitials reopen high scores.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& state.getClass() != MenuState.class) {

			if (previousState instanceof GameState) {
				toGame = true;
				toMenu = false;
				toDifficulty = ((GameState) previousState).difficulty;
			} else if (previousState instanceof HighScoresState) {
				toDifficulty = Difficulty.BEGINNER;
				toMenu = false;
				toGame = false;
			} else if (previousState instanceof MenuState) {
				toGame = false;
				toDifficulty = Difficulty.BEGINNER;
				toMenu = true;
			}

			displayInterstitial("Back button from " + state.getClass().getSimpleName());

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void menuEventHandler(View v) {
		// An exact class match, so views that subclass Button are ignored.
		if (v.getClass() == Button.class) {
			Button b = (Button) v;

			if (b.getId() == R.id.Continue) {
				// The one-argument GameState constructor is used for Continue, while new games go
				// through the dialog.
				setState(new GameState(this));

				AnalyticsHelper.TrackEvent(this, "Main menu", "Continue", "");
			} else if (b.getId() == R.id.newgame) {
				Dialogs.newGameDialog(this);
			} else if (b.getId() == R.id.globalhighscores) {
				// Neither toGame nor toMenu is set, so the later state switch opens high scores at
				// BEGINNER.
				toDifficulty = Difficulty.BEGINNER;
				toMenu = false;
				toGame = false;
				displayInterstitial("Highscores from main menu");

				AnalyticsHelper.TrackEvent(this, "Main menu", "Global high scores", "");
			} else if (b.getId() == R.id.options) {
				AnalyticsHelper.TrackEvent(this, "Main menu", "Options", "");
				openOptionsMenu();
			} else if (b.getId() == R.id.help) {
				GameDialogs.showHowToPlay(this);

				AnalyticsHelper.TrackEvent(this, "Main menu", "Help", "");
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// temporarily report a large screen so the options menu opens on bigger screens
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			// Restored right after the call so that other code sees the real screen size.
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	public void gameEventHandler(View v) {
		MinesweeperView minesweeperView = (MinesweeperView) findViewById(R.id.mw);
		// The cast assumes the game screen is active whenever these buttons can be clicked.
		GameState gameLogic = (GameState) state;

		if (v.getClass() == ImageButton.class) {
			ImageButton ib = (ImageButton) v;

			if (ib.getId() == R.id.zoom) {
				minesweeperView.nextMode();
				
				AnalyticsHelper.TrackEvent(this, "Game", "Zoom", Integer.toString(minesweeperView.modeIndex));
			} else if (ib.getId() == R.id.newgame) {

				// An unfinished game asks for confirmation first; a finished one restarts at once.
				if (!gameLogic.finished) {
					Dialogs.askNewGame(this, gameLogic);
				} else {
					gameLogic.newgame();
					
					AnalyticsHelper.TrackEvent(this, "Game", "New game", gameLogic.difficulty.toString());
				}
			} else if (ib.getId() == R.id.flag) {
				// The button image follows the flag mode that toggleFlagMode returns.
				if (gameLogic.toggleFlagMode())
					ib.setImageResource(R.drawable.flag_btn_pushed);
				else
					ib.setImageResource(R.drawable.flag_btn);
			}
		}
	}

	public void highScoresEventHandler(View v) {
		// Only reacts when a CheckBox is clicked while the high-score screen is showing.
		if (v.getClass() == CheckBox.class
				&& state.getClass() == HighScoresState.class) {

			HighScoresState currentState = (HighScoresState) state;

			CheckBox checkBox = (CheckBox) v;

			switch (v.getId()) {
			case R.id.countrycheck:
				AnalyticsHelper.TrackEvent(this, "Highscores", "Only my country", "");
				
				if (checkBox.isChecked())
					currentState.filterByCountryCode(countryCode);
				else
					currentState.filterByCountryCode("");

				break;

			case R.id.today:

				if (checkBox.isChecked()) {
					AnalyticsHelper.TrackEvent(this, "Highscores", "Only this week", "");
					currentState.filterByHighScoreListType(HighScoreListType.WEEKLY_TOP);
				}
				else {
					AnalyticsHelper.TrackEvent(this, "Highscores", "All time top", "");
					currentState.filterByHighScoreListType(HighScoreListType.ALL_TIME_TOP);
				}

				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AnalyticsHelper.TrackEvent(this, "Settings", "Open from settings button", "");
		
		getMenuInflater().inflate(R.layout.contextmenu, menu);

		// Menu item 0 is treated as the haptics toggle, and its title shows the action a tap will
		// perform.
		if (!MinesweeperSettings.getHapticsEnabled(this)) {
			menu.getItem(0).setTitle(R.string.enableVibration);
		}

		return true;
	}

	@Override
	@SuppressLint("InlinedApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.enableHaptics:
			String msg;
			boolean isEnabled = true;

			// The current setting is inferred from the item's title; the new value is stored and
			// also applied to a running game.
			if (item.getTitle().equals(getString(R.string.enableVibration))) {
				AnalyticsHelper.TrackEvent(this, "Settings", "Enable vibration", "");
				
				item.setTitle(getString(R.string.disableVibration));
				msg = getString(R.string.vibrationEnabled);
			} else {
				AnalyticsHelper.TrackEvent(this, "Settings", "Disable vibration", "");
				
				isEnabled = false;

				item.setTitle(getString(R.string.enableVibration));
				msg = getString(R.string.vibrationDisabled);
			}

			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

			MinesweeperSettings.setHapticsEnabled(this, isEnabled);

			if (state.getClass() == GameState.class)
				((GameState) state).setHapticsEnabled(isEnabled);

			break;
		case R.id.localHighscores:
			AnalyticsHelper.TrackEvent(this, "Settings", "Local highscores", "");
			Dialogs.showLocalHighscores(this);
			break;
		case R.id.about:
			AnalyticsHelper.TrackEvent(this, "Settings", "About", "");
			Dialogs.showAbout(this);
			break;
		}

		// true is returned for every item, including ids not handled above.
		return true;
	}
}
