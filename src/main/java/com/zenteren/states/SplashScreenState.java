/*
 * Shows a full-screen splash image with an animation, then moves on to the menu after three
 * seconds. A Timer waits on its own thread and posts animationTimer to the UI thread. That
 * runnable sets the activity's toMenu flag and shows an interstitial. destroy cancels any pending
 * Timer.
 */
package com.zenteren.states;

import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenteren.MinesweeperActivity;
import com.zenteren.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenState extends BaseState {

	private MinesweeperActivity context;

	private ImageView splashscreen;
	private boolean landscape = false;

	public SplashScreenState(boolean landscape) {
		this.landscape = landscape;
	}

	public void create(MinesweeperActivity context) {
		this.context = context;
		startAnimation();
	}
	
	public boolean running=true;

	/**
	 * The destroyed check means only the first call cancels the timer and runs the base step.
	 */
	public void destroy() {
		if(destroyed) return;
		this.timer.cancel();
		running=false;
		super.destroy();
	}

	private void startAnimation() {
		splashscreen = new ImageView(context);
		if (!landscape)
			splashscreen.setImageResource(R.drawable.menu);
		else 
			splashscreen.setImageResource(R.drawable.menu);
		// -1 by -1 is MATCH_PARENT in both directions, and with FIT_XY the image stretches over
		// the whole screen, ignoring its aspect ratio.
		splashscreen.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		splashscreen.setAdjustViewBounds(false);
		splashscreen.setBackgroundColor(Color.WHITE);
		splashscreen.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout layout=new LinearLayout(context);
		layout.setBackgroundColor(Color.BLACK);
		layout.addView(splashscreen);
		context.setContentView(layout);
		startAnim();
	}

	private void startAnim() {
		splashscreen.startAnimation(AnimationUtils.loadAnimation(context, R.anim.splashscreen));
		// A cancelled Timer cannot schedule again, so a fresh one is made. The task runs on the
		// Timer's thread, so it goes through runOnUiThread before touching the activity.
		timer.cancel(); timer = new Timer(); timer.schedule(new TimerTask() { public void run() { context.runOnUiThread(animationTimer); } }, 3000);
	}

	/**
	 * Runs on the UI thread 3000 ms after the animation starts, and cancelling ends the Timer's
	 * thread now that its only task has fired.
	 */
	private Runnable animationTimer = new Runnable() {
		public void run() {
			timer.cancel();
			context.toMenu=true;
			context.displayInterstitial("From splash screen");
		}
	};

	/**
	 * Initialised here so destroy() can cancel it even if create() never ran; startAnim() cancels
	 * and replaces it.
	 */
	private Timer timer = new Timer();

	@Override
	public String getScreenName() {
		return null;
	}

}
