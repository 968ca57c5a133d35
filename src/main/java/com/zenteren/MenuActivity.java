/*
 * Runs the main menu screen. onCreate loads the layout chosen by adsHelper, loads a banner into
 * the content area and sends the five menu buttons through one click handler that branches on the
 * view id. The remove-ads button is hidden once prefs reports ad-free; otherwise it is enabled
 * only when gameHelper is ready. Each onResume reads the "save" file and shows the continue button
 * only for a saved map whose version is 5.
 */
package com.zenteren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ObjectInputStream;
import java.util.HashMap;

import app.ads2.AdBanner;
import app.ads2.InsetsPadding;
import app.core.MainActivity;

import app.game.GameDialogs;

public class MenuActivity extends MainActivity {

	/**
	 * Every menu button shares menuEventHandler, which tells them apart by view id.
	 */
	private void bindClickListener(int id) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuEventHandler(v);
			}
		});
	}

	/**
	 * Runs from onCreate and again from initAdController, so the button reflects whichever of the
	 * two ran later.
	 */
	private void updateButtons() {
		Button removeAdsButton = findViewById(R.id.menuRemoveAdsButton);

		if (prefs.isAdFree()) {
			removeAdsButton.setVisibility(View.GONE);
		} else {
			removeAdsButton.setEnabled(gameHelper.isReady());
		}
	}

	@Override
	public void initAdController() {
		super.initAdController();
		updateButtons();
	}

	/**
	 * Any failure counts as no save and returns false: a missing file, an unreadable object, a
	 * missing "version" key (toString on null throws) or a non-numeric value.
	 */
	public boolean hasSavedGame() {
		boolean result = false;

		try {
			ObjectInputStream in = new ObjectInputStream(openFileInput("save"));
			@SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) in.readObject();
			in.close();
			if (data != null) {
				int version = Integer.parseInt(data.get("version").toString());
				// Only version 5 counts, so a save with any other version leaves the continue
				// button hidden.
				if (version == 5) result = true;
			}
		} catch (Exception e) {
		}

		return result;
	}

	public void menuEventHandler(View v) {

		// The exact class must be Button, so a Button subclass does not pass this test.
		if (v.getClass() == Button.class) {
			int id = v.getId();

			if (id == R.id.menuStartNewGameButton) {
				GameDialogs.showNewGame(this);
			} else if (id == R.id.menuContinueGameButton) {
				Intent gameIntent = new Intent(this, GameActivity.class);
				gameIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				gameIntent.putExtra("CONTINUEOLDGAME", "true");
				startActivity(gameIntent);
			} else if (id == R.id.menuHighScoresButton) {
				Intent highscores = new Intent(this, HighScoresActivity.class);
				highscores.putExtra("DIFFICULTY", "BEGINNER");
				highscores.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(highscores);
			} else if (id == R.id.menuHowToPlayButton) {
				GameDialogs.showHowToPlay(this);
			} else if (id == R.id.menuRemoveAdsButton) {
				// A recorded purchase time above zero starts the remove-ads flow directly;
				// otherwise the remove-ads dialog is shown instead.
				if (prefs.getPurchaseTime() > 0) {
					gameHelper.startRemoveAdsFlow("Main menu", pendingAction);
				} else {
					GameDialogs.showRemoveAds(this, "Main menu");
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before the layout is set, once per menu creation.
		prefs.onMenuOpened();

		setContentView(adsHelper.getLayoutId());
		AdBanner.load(this, (LinearLayout) findViewById(R.id.content), "YOUR_BANNER_AD_UNIT_ID", "Main menu");

		findViewById(R.id.menuLayout).setVisibility(View.VISIBLE);

		if (AdBanner.isEnabled()) {
			findViewById(R.id.menuAdsNotice).setVisibility(View.VISIBLE);
		}

		bindClickListener(R.id.menuStartNewGameButton);
		bindClickListener(R.id.menuHowToPlayButton);
		bindClickListener(R.id.menuHighScoresButton);
		bindClickListener(R.id.menuRemoveAdsButton);
		bindClickListener(R.id.menuContinueGameButton);

		updateButtons();

		InsetsPadding.applyInsetsPadding(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check if savegame exists
		Button continueGameButton = findViewById(R.id.menuContinueGameButton);

		// Checked on every resume, so a save written or removed during a game shows up on return;
		// INVISIBLE keeps the button's space in the layout.
		if (hasSavedGame()) {
			continueGameButton.setVisibility(View.VISIBLE);
		} else {
			continueGameButton.setVisibility(View.INVISIBLE);
		}
	}
}
