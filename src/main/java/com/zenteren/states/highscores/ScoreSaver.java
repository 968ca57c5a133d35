/*
 * Saves one high-score entry on a worker thread through its save method, then dismisses the
 * progress dialog and, unless the task was cancelled, shows an interstitial from the activity.
 */
package com.zenteren.states.highscores;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zenteren.MinesweeperActivity;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;

public class ScoreSaver extends AsyncTask<HighScoreEntry, Void, HighScoreEntry> {

	private ProgressDialog dialog;
	private MinesweeperActivity context;
	
	public ScoreSaver(MinesweeperActivity context) {
		this.context = context;
	}
	
	/**
	 * Must be called before the task finishes, since onPostExecute dismisses this dialog without a
	 * null check.
	 */
	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	protected HighScoreEntry doInBackground(HighScoreEntry... scores) {
		if (scores.length != 1) {
			return null;
		}
		
		HighScoreEntry score = scores[0];
		// Any exception from save gives a null result; onPostExecute handles null and saved
		// entries alike.
		try {
			score.save(context);
		}
		catch (Exception ex) {
			return null;
		}
		
		if (isCancelled()) {
			return null;
		}
		
		return score;
	}

	@Override
	protected void onPostExecute(HighScoreEntry score) {
		dialog.dismiss();
		
		if (isCancelled()) {
			return;
		}
		
		context.displayInterstitial("From global highscores, OK");
	}
	
	@Override
	protected void onCancelled() {
		if (dialog != null) {
			dialog.dismiss();
		}
    }
}
