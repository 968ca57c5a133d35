/*
 * Runs one high-score fetch per execution: doInBackground picks the HighScoreApi call from the
 * bundle's load mode, and onPostExecute merges the result into the bundle's adapter and list view.
 * A failed fetch leaves scores null, which becomes an analytics event and a toast. Completion and
 * cancellation both dismiss the bundle's progress dialog. Completion also clears the state's
 * loading flag so that the next page can be requested.
 */
package com.zenteren.states.highscores;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenteren.MinesweeperActivity;
import com.zenteren.MinesweeperSettings;
import com.zenteren.R;
import com.zenteren.states.MenuState;
import com.zenteren.states.highscores.pisteJaska.HighScoreApi;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.utils.AnalyticsHelper;

import app.scores.HighScoreRepository;

public class HighScoresLoader extends AsyncTask<HighScoresBundle, Void, HighScoresBundle> {

	private MinesweeperActivity context;
	private ProgressDialog dialog;
	
	public HighScoresLoader(MinesweeperActivity context) {
		this.context = context;
	}
	
	@Override
	protected HighScoresBundle doInBackground(HighScoresBundle... bundles) {
		// Exactly one bundle is expected; any other count yields null.
		if (bundles.length != 1) {
			return null;
		}
		
		HighScoresBundle bundle = bundles[0];
		bundle.state.loading = true;
		// Kept so onPostExecute and onCancelled can dismiss it.
		this.dialog = bundle.dialog;
		
		try {
			if (bundle.load == HighScoresBundle.Load.LARGER_THAN) {
				// The rank passed is one past the last shown row, so with the last row at rank 20
				// the call receives 21.
				bundle.scores = HighScoreApi.getGreaterThan(context,
						bundle.difficulty, 
						bundle.type, 
						bundle.country, 
						bundle.time, 
						MinesweeperSettings.pisteJaskaEntriesPerFetch, bundle.position + 1);
			} else if (bundle.load == HighScoresBundle.Load.SMALLER_THAN) {
				bundle.scores = HighScoreApi.getSmallerThan(context,
						bundle.difficulty, 
						bundle.type, 
						bundle.country, 
						bundle.time, 
						MinesweeperSettings.pisteJaskaEntriesPerFetch, 
						bundle.position,
						false);
			} else {
				bundle.scores = HighScoreApi.getSmallerAndGreaterThan(context,
						bundle.difficulty, 
						bundle.type, 
						bundle.country, 
						bundle.time, 
						MinesweeperSettings.pisteJaskaEntriesPerFetch);
			}
		}
		catch (Exception ex) {
			bundle.scores = null;
		}
		
		if (isCancelled()) {
			return null;
		}
		
		return bundle;
	}

	@Override
	protected void onPostExecute(HighScoresBundle result) {
		if (isCancelled()) {
			return;
		}
		
		if (result.scores == null) {
			AnalyticsHelper.TrackEvent(context, "Errors", "Cannot connect high scores server", "");
			Toast.makeText(context, context.getString(R.string.msg_high_score_connection_error), Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			result.state.loading = false;
			return;
		}
		
		if (result != null) {
			if (result.load == HighScoresBundle.Load.LARGER_THAN) {
				if (result.scores.size() > 0) {
					
					for(HighScoreEntry hs : result.scores) {
						result.listAdapter.add(hs);
					}
					
					result.listAdapter.notifyDataSetChanged();
				} else {
					// An empty page below marks the end, so HighScoresState stops asking for rows
					// further down.
					result.state.lastItemLoaded = true;
				}
			} else if (result.load == HighScoresBundle.Load.SMALLER_AND_LARGER_THAN) {
				
				// Scrolls to the row matching the locally stored top entry by ItemName. With no
				// match the list stays at row 0, and if several rows match, the last one wins. For
				// example, a match at the fifth fetched entry selects index 4.
				HighScoreEntry local = HighScoreRepository.getTopEntry(context, result.difficulty, result.type);
				String localHighscoreId = local != null ? local.ItemName : null;
				
				int position = 0;
				int i = 0;
				
				for(HighScoreEntry hs : result.scores) {
					
					if (localHighscoreId != null && localHighscoreId.equals(hs.ItemName)) {
						position = i;
					}
					
					result.listAdapter.add(hs);
					i++;
				}
				
				result.listAdapter.notifyDataSetChanged();
				result.listView.setSelection(position);
				
			} else if (result.load == HighScoresBundle.Load.SMALLER_THAN) {
				
				int position = 0;
				
				for(HighScoreEntry hs : result.scores) {
					// Inserting at increasing indexes keeps the fetched order ahead of the
					// existing rows.
					result.listAdapter.insert(hs, position);
					position++;
				}
				
				// Keep the previously visible rows in view after prepending
				int index = result.listView.getFirstVisiblePosition();
				// For example, with row 0 visible and 10 rows prepended, the selection moves to
				// index 10, the row that was on top before.
				index += result.scores.size();
				
				result.listAdapter.notifyDataSetChanged();
				
				result.listView.setSelection(index);
			}
		}
		
		dialog.dismiss();
		result.state.loading = false;
	}
	
	@Override
	protected void onCancelled() {
		if (dialog != null) {
			dialog.dismiss();
		}
		context.setState(new MenuState());
    }
}
