/*
 * Submits one high-score entry to the server in the background and, if that succeeds, opens the
 * high-scores screen for the entry's difficulty. Any exception from building the ScoreSubmission
 * or saving it counts as failure, and no screen opens. The caller must set the progress dialog
 * with setProgressDialog before execution, or it is never dismissed.
 */
package app.highscores;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.core.MainActivity;
import app.scores.ScoreSubmission;
import com.zenteren.HighScoresActivity;
import com.zenteren.states.highscores.pisteJaska.HighScoreApi;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;

import java.util.HashMap;

public class ScoreSubmitTask extends AsyncTask<HighScoreEntry, Void, HighScoreEntry> {

	private ProgressDialog progressDialog;
	private MainActivity activity;

	public ScoreSubmitTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected HighScoreEntry doInBackground(HighScoreEntry... params) {
		if (params.length != 1) {
			return null;
		}

		ScoreSubmission submission;
		HighScoreEntry entry = params[0];

		try {
			submission = new ScoreSubmission(entry);
			HighScoreApi.saveScore(activity, submission);
		} catch (Exception ex) {
			return null;
		}

		if (isCancelled()) {
			return null;
		}

		return entry;
	}

	@Override
	protected void onPostExecute(HighScoreEntry entry) {
		// The dialog is dismissed before the success check, so it closes on both the failure and
		// the success path.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (isCancelled() || entry == null) {
			return;
		}

		HashMap<String, String> values = new HashMap<String, String>();
		// The difficulty is passed as the DIFFICULTY extra and as a separate argument to
		// openActivity.
		values.put("DIFFICULTY", entry.difficulty.toString());
		MainActivity.adsHelper.openActivity(activity, HighScoresActivity.class, "From global highscores, OK", values, entry.difficulty, false, true);
	}

	@Override
	protected void onCancelled() {
		if (progressDialog != null && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
}
