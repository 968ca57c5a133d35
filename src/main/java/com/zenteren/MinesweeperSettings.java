/*
 * Static settings holder: haptics and zoom mode are stored in the calling activity's private
 * preferences, and setDifficulty fills the board-size fields that other code reads. getPreferences
 * casts the context to Activity, so every caller must pass an activity. Preferences are kept per
 * activity.
 */
package com.zenteren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;

public class MinesweeperSettings {
	private final static String HAPTICS_ENABLED = "hapticsEnabled";
	private final static String ZOOM_MODE = "zoomMode";
	
	// number of high score entries fetched at once
	public static int pisteJaskaEntriesPerFetch = 100;
	
	/**
	 * All stay 0 until setDifficulty is called.
	 */
	public static int mines = 0, width = 0, height = 0, maxzoomMode = 0;
	private static Difficulty difficulty;

	private static SharedPreferences getPreferences(Context context) {
		return ((Activity) context).getPreferences(Context.MODE_PRIVATE);
	}

	public static boolean getHapticsEnabled(Context context) {
		// Haptics default to enabled when nothing has been stored.
		return getPreferences(context).getBoolean(HAPTICS_ENABLED, true);
	}

	public static void setHapticsEnabled(Context context, boolean enabled) {
		SharedPreferences settings = getPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(HAPTICS_ENABLED, enabled);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static int getZoomMode(Context context) {
		// Zoom mode defaults to 0 when nothing has been stored.
		return getPreferences(context).getInt(ZOOM_MODE, 0);
	}
	
	public static void setZoomMode(Context context, int zoomMode) {
		SharedPreferences settings = getPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ZOOM_MODE, zoomMode);
		editor.commit();
	}

	/**
	 * Sets the board for each level; for example, EXPERT gives a 19 by 26 board with 99 mines.
	 * Passing null throws NullPointerException at the switch.
	 */
	public static void setDifficulty(Difficulty d) {
		difficulty = d;

		switch (difficulty) {
		case BEGINNER:
			mines = 7;
			width = 8;
			height = 10;
			maxzoomMode = 2;
			break;
		case EASY:
			mines = 15;
			width = 9;
			height = 14;
			maxzoomMode = 2;
			break;
		case INTERMEDIATE:
			mines = 40;
			width = 15;
			height = 20;
			maxzoomMode = 2;
			break;
		case EXPERT:
			mines = 99;
			width = 19;
			height = 26;
			maxzoomMode = 2;
			break;
		}
	}
}
