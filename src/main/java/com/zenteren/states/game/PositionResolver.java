/*
 * Looks up a won score's weekly-top position off the UI thread while a progress dialog shows, then
 * either asks the player for details or shows a connection-error toast. setDialog must be called
 * before execute, since onPostExecute dismisses the dialog unguarded. Cancelling skips both
 * outcomes and only closes the dialog.
 */
package com.zenteren.states.game;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenteren.MinesweeperActivity;
import com.zenteren.R;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;
import com.zenteren.utils.AnalyticsHelper;

public class PositionResolver extends AsyncTask<HighScoreEntry, Void, HighScoreEntry> {

	private ProgressDialog dialog;
	private MinesweeperActivity context;
	
	public PositionResolver(MinesweeperActivity context) {
		this.context = context;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	protected HighScoreEntry doInBackground(HighScoreEntry... scores) {
		// Exactly one entry is expected; any other count yields null, which shows the error toast.
		if (scores.length != 1)
			return null;
		
		HighScoreEntry score = scores[0];
				
		try {
			score.getPosition(context, HighScoreListType.WEEKLY_TOP);
		} catch (Exception e) {
			AnalyticsHelper.TrackEvent(context, "Errors", "Cannot connect high scores server", e.getMessage());	
			return null;
		}
		
		if (this.isCancelled())
			return null;
		
		return score;
	}

	@Override
    protected void onPostExecute(HighScoreEntry score) {
        dialog.dismiss();
        if (this.isCancelled())
        	return;
        
    	if(score == null)
    		Toast.makeText(this.context, context.getString(R.string.msg_high_score_connection_error), Toast.LENGTH_SHORT).show();	    			       
    	else
    		Dialogs.AskUserDetails(context, score);		
    }
	
	@Override
	protected void onCancelled() {
        if (dialog != null)
        	dialog.dismiss();
    }

}
