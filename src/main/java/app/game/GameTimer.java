/*
 * Counts play time for the game screen. start launches a java.util.Timer that posts tickTask to
 * the UI thread every 100 ms. Each tick adds the time since the previous tick to elapsedMillis and
 * writes the total to GameActivity's timer view. stop adds the last partial interval and cancels
 * the Timer, while reset and restore set the total. Time is measured as SystemClock.uptimeMillis
 * differences, and start sets lastTickMillis so that paused time is never counted.
 */
package app.game;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.TextView;

import com.zenteren.GameActivity;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class GameTimer {
    private GameActivity gameActivity;
    private boolean running;
    private long elapsedMillis = 0;
    private long lastTickMillis = 0;
    private Timer timer;
    private Activity hostActivity;
    /**
     * Runs on the UI thread every 100 ms and adds the time since the last tick, or since start. A
     * tick still queued when the timer stops adds nothing.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (!running)
                return;

            accumulateElapsed();
            lastTickMillis = SystemClock.uptimeMillis();
            updateDisplay();
        }
    };

    public GameTimer(Activity hostActivity, GameActivity gameActivity) {
        this.gameActivity = gameActivity;
        running = false;
        this.hostActivity = hostActivity;
        format = new DecimalFormat("0.0");
    }

    private void accumulateElapsed() {
        long now = SystemClock.uptimeMillis();
        elapsedMillis += (now - lastTickMillis);
    }

    private void updateDisplay() {
        // Beyond 99,800 ms the display drops the decimal until reset or restore; e.g. 123,400 ms
        // shows 123.
        if (elapsedMillis > 0.998E5) {
            format = new DecimalFormat("0");
        }

        TextView timerView = gameActivity.timerView;
        if (timerView != null) {
            timerView.setText(format.format(getSeconds()));
        }
    }

    DecimalFormat format;

    public double getSeconds() {
        // Caps the stored total at 999 s, so after any call past the cap getElapsedMillis also
        // reads 999000.
        if (elapsedMillis >= 999000) {
            elapsedMillis = 999000;
        }
        return ((double)elapsedMillis) / 1000;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public void reset() {
        // Stopping first keeps a pending tick from adding time to the zeroed total.
        stop();
        format = new DecimalFormat("0.0");
        lastTickMillis = 0;
        elapsedMillis = 0;
        updateDisplay();
    }

    public void restore(long millis) {
        // Sets the total without starting the timer; start takes its own lastTickMillis later.
        format = new DecimalFormat("0.0");
        elapsedMillis = millis;
        updateDisplay();
    }

    public void start() {
        // The guard keeps a second Timer from running and counting time twice.
        if (running) {
            return;
        }

        running = true;
        lastTickMillis = SystemClock.uptimeMillis();

        // A cancelled java.util.Timer cannot schedule again, so each start creates a new one.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The tick is posted to the UI thread because the TextView may only be changed
                // there.
                hostActivity.runOnUiThread(tickTask);
            }
        };
        timer.schedule(task, 1 * 100, 1 * 100);
    }

    public void stop() {
        // Adding time only while running keeps a second stop from counting the paused gap.
        if (running) {
            accumulateElapsed();
        }
        running = false;
        if (timer != null) {
            timer.cancel();
        }
    }
}
