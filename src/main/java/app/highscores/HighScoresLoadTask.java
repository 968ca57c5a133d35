/*
 * Fetches a page of high scores off the UI thread, then merges it into the query's adapter on the
 * UI thread. doInBackground picks one of three HighScoreApi calls based on the query mode and
 * stores the result in query.entries. onPostExecute then appends rows, prepends rows or fills a
 * window around a stored entry, and adjusts the list scroll to match. The activity's loading flag
 * stays set from the start of the request until onPostExecute finishes. The progress dialog comes
 * from the query and is dismissed on success, failure and cancellation.
 */
package app.highscores;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import app.ads2.EventParam;
import app.core.GamePrefs;
import app.core.MainActivity;
import app.highscores.HighScoreQuery.RangeMode;
import app.scores.HighScoreRepository;
import com.zenteren.R;
import com.zenteren.states.highscores.pisteJaska.HighScoreApi;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;

public class HighScoresLoadTask extends AsyncTask<HighScoreQuery, Void, HighScoreQuery> {

	private MainActivity activity;
	private ProgressDialog progressDialog;

	public HighScoresLoadTask(MainActivity activity) {
		this.activity = activity;
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected HighScoreQuery doInBackground(HighScoreQuery... params) {
		// Exactly one query is expected; any other count yields null.
		if (params.length != 1) {
			return null;
		}

		HighScoreQuery query = params[0];
		// loading stays true while the request runs; onPostExecute resets it on both the
		// success and the error path.
		query.activity.loading = true;
		progressDialog = query.progressDialog;

		try {
			if (query.mode == RangeMode.LARGER_THAN) {
				query.entries = HighScoreApi.getGreaterThan(activity, query.difficulty, query.listType,
						query.countryCode, query.simpledbTime, GamePrefs.limit, query.position + 1);
			} else if (query.mode == RangeMode.SMALLER_THAN) {
				query.entries = HighScoreApi.getSmallerThan(activity, query.difficulty, query.listType,
						query.countryCode, query.simpledbTime, GamePrefs.limit, query.position, false);
			} else {
				query.entries = HighScoreApi.getSmallerAndGreaterThan(activity, query.difficulty, query.listType,
						query.countryCode, query.simpledbTime, GamePrefs.limit);
			}
		} catch (Exception ex) {
			query.entries = null;
		}

		if (isCancelled()) {
			return null;
		}

		return query;
	}

	@Override
	protected void onPostExecute(HighScoreQuery query) {
		// A cancelled task makes no UI changes here; onCancelled handles the dialog and finishes
		// the activity.
		if (isCancelled()) {
			return;
		}

		// Shows a toast and logs an analytics event, then clears loading so another request can
		// start.
		if (query.entries == null) {
			MainActivity.analytics.logEvent("errors", EventParam.msg, "Cannot connect high scores server");
			Toast.makeText(activity, activity.getString(R.string.msg_high_score_connection_error), Toast.LENGTH_SHORT).show();

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			query.activity.loading = false;
			return;
		}

		if (query.mode == RangeMode.LARGER_THAN) {
			if (query.entries.size() > 0) {
				for (HighScoreEntry entry : query.entries) {
					query.adapter.add(entry);
				}
				query.adapter.notifyDataSetChanged();
			} else {
				// An empty page is not added; only lastItemLoaded is set.
				query.activity.lastItemLoaded = true;
			}
		} else if (query.mode == RangeMode.SMALLER_AND_LARGER_THAN) {
			// The stored top entry, matched by ItemName, picks which loaded row the list scrolls
			// to.
			HighScoreEntry entry = HighScoreRepository.getTopEntry(activity, query.difficulty, query.listType);
			int position = 0;
			int top = 0;
			String name = null;

			if (entry != null) {
				name = entry.ItemName;
			}

			// Remember where the stored entry lands so the list can scroll to it
			for (HighScoreEntry addEntry : query.entries) {
				if (name != null && name.equals(addEntry.ItemName)) {
					top = position;
				}
				query.adapter.add(addEntry);
				position++;
			}

			query.adapter.notifyDataSetChanged();
			query.listView.setSelection(top);

			// top is also 0 when the stored entry is the first row, so this event fires whenever
			// no later row matched.
			if (top == 0 && entry != null) {
				MainActivity.analytics.logEvent("fix_highscores", EventParam.value, MainActivity.prefs.getDeviceId());
			}
		} else if (query.mode == RangeMode.SMALLER_THAN) {
			int position = 0;

			// Inserting at an increasing index keeps the server order while placing the whole
			// batch above the existing rows.
			for (HighScoreEntry entry : query.entries) {
				query.adapter.insert(entry, position);
				position++;
			}

			// Shifting the first visible index by the number of new rows keeps the same rows on
			// screen; with 20 rows prepended at first-visible 0, the selection becomes 20.
			int top = query.listView.getFirstVisiblePosition() + query.entries.size();
			query.adapter.notifyDataSetChanged();
			query.listView.setSelection(top);
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		query.activity.loading = false;
	}


	@Override
	protected void onCancelled() {
		if (!activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		activity.finish();
	}
}
