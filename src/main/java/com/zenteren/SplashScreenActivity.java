/*
 * Shows a splash layout that fades in, then after 1500 ms a Timer thread posts navigateTask to the
 * UI thread, which opens MenuActivity and finishes with transition animations disabled. onStop
 * cancels the timer and clears showingSplash. If the user leaves during the splash, the next
 * onStart or onResume opens the menu at once instead of replaying the splash.
 */
package com.zenteren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Timer;
import java.util.TimerTask;

import app.ads2.InsetsPadding;

public class SplashScreenActivity extends Activity {

	/**
	 * Stays true until the first onStop; after that, returning to this activity goes straight to
	 * the menu.
	 */
	public boolean showingSplash = true;

	private SplashScreenActivity activity;
	private Timer timer;
	/**
	 * Posted to the UI thread by the timer task, because startActivity and finish must run there.
	 */
	private Runnable navigateTask = new Runnable() {
		@Override
		public void run() {
			// Stops the Timer thread now that its only task has fired.
			timer.cancel();
			openMenu();
		}
	};

	private void openMenu() {
		Intent menuIntent = new Intent(activity, MenuActivity.class);
		// Disable transition default animation
		menuIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(menuIntent);

		finish();
	}

	private void startSplashTimer() {
		View root = findViewById(android.R.id.content);
		Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);

		root.startAnimation(fade);

		// A cancelled Timer cannot schedule again, so the timer made in onCreate is replaced with
		// a new one before scheduling.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(navigateTask);
			}
		}, 1500);
	}

	private void showSplash() {
		setContentView(R.layout.activity_splash);
		startSplashTimer();
	}

	/**
	 * Disable transition animation on activity finish
	 */
	@Override
	public void finish() {
		super.finish();

		// Disable transition default animation
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is called later in
		// showSplash.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = this;
		timer = new Timer();

		// Show splash and wait until its done
		showSplash();
		InsetsPadding.applyInsetsPadding(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!showingSplash) openMenu();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!showingSplash) openMenu();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here drops a pending navigation, and the flag makes onStart or onResume open
		// the menu later.
		timer.cancel();
		showingSplash = false;
	}
}
