package com.zenteren.states.game;

import android.os.SystemClock;

import com.zenteren.MinesweeperActivity;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer of the game. Starting and stopping happens based on actions taken in the game
 * 
 * Timer enables tracking the exact milliseconds where the game was, which is important
 * for serialization the game.
 * 
 */
public class GameTimer {

	private Timer timer;
	private GameState gameLogic;
	private boolean isEnabled;
	private MinesweeperActivity activity;
	
	private long gametimeMillis = 0; // Used to save time to file
	private long uptimeMillis = 0;
	DecimalFormat df;
	
	public GameTimer(MinesweeperActivity context, GameState gameLogic) {
		this.gameLogic = gameLogic;
		isEnabled = false; 
		activity = context;
		df = new DecimalFormat("0.0");
	}
	
	public void startTimer() {
		if (!isEnabled) {
			isEnabled = true;
			uptimeMillis = SystemClock.uptimeMillis();
			
			this.timer = new Timer();
			// Ticks every 100 ms on a background thread. The tick is posted to the UI thread
			// because it updates a TextView.
			this.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(gameTimer_Tick);
				}
			},
			100, 100);
		}
	}
	
	public void stopTimer() {
		// Adds the time since the last tick, so the stored total is current when saved. A timer
		// that is not running has nothing to add.
		if (isEnabled)
			updateGametimeMillis();
		
		isEnabled = false;
		
		if (timer != null) 
			timer.cancel();
	}
	
	public void setTime(long gametimeMillis) {
		df = new DecimalFormat("0.0");
		this.gametimeMillis = gametimeMillis;
		updateUI();
	}
	
	public void resetTimer() {
		stopTimer();
		df = new DecimalFormat("0.0");
		uptimeMillis = 0;
		gametimeMillis = 0;
		updateUI();
	}
	
	public double getTime()
	{
		// Clamps the stored value itself to 999,000 ms, giving 999.0 s.
		if( gametimeMillis >= 999000 )
			gametimeMillis = 999000;
		return  ( gametimeMillis / 1000.0 ); 
	}
	
	private void updateGametimeMillis() {
		gametimeMillis += SystemClock.uptimeMillis() - uptimeMillis;
	}
	
	private void updateUI() {
		// Past 99.8 s the display drops the decimal, e.g. 99,900 ms shows "100". The switch lasts
		// until setTime or resetTimer rebuilds the "0.0" format.
		if (this.gametimeMillis > 99800)
			df = new DecimalFormat("0");
		
		if (gameLogic.timeTextView != null)
			gameLogic.timeTextView.setText( df.format( getTime() ) );
	}
	
	public long getTimeMillis() {
		return gametimeMillis;
	}
	
	// Time handling ////////////////////////////////////////////////
		private Runnable gameTimer_Tick = new Runnable() {
			public void run() {
				// A tick queued before stopTimer adds nothing.
				if (!isEnabled)
					return;
				// startTimer takes the baseline, so the first tick adds the time since the start.
				updateGametimeMillis();
				uptimeMillis = SystemClock.uptimeMillis();
				updateUI();
			}
		};
}
