/*
 * Runs a high-score lookup off the UI thread and routes the result. doInBackground calls
 * getPosition on the first entry for the weekly list. It marks the entry unsaved if the activity
 * is gone, the task is cancelled or the call throws. If the activity is still alive, onPostExecute
 * dismisses the progress dialog given through setProgressDialog. It then shows either the entry
 * or, after saving it offline, the high-score list.
 */
package app.game;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import java.lang.ref.WeakReference;

import app.core.MainActivity;

public class HighScoreSaveTask extends AsyncTask<HighScoreEntry, Void, HighScoreEntry> {
    /**
     * The weak reference lets the activity be collected while the task runs, so each callback
     * checks it again.
     */
    private final WeakReference<MainActivity> activityRef;
    private ProgressDialog progressDialog;

    public HighScoreSaveTask(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected HighScoreEntry doInBackground(HighScoreEntry... entries) {
        MainActivity activity = this.activityRef.get();
        // Only the first entry is used; any further arguments are ignored.
        HighScoreEntry entry = entries.length > 0 ? entries[0] : null;
        if (activity != null && !this.isCancelled() && entry != null) {
            try {
                entry.getPosition(activity, HighScoreListType.WEEKLY_TOP);
            } catch (Exception e) {
                // Any exception sets the unsaved flag, which sends onPostExecute down the offline
                // path.
                entry.cannotSaveOrSaveIsCanceled = true;
            }
        } else if (entry != null) {
            entry.cannotSaveOrSaveIsCanceled = true;
        }

        return entry;
    }

    @Override
    protected void onCancelled(HighScoreEntry entry) {
        MainActivity activity = this.activityRef.get();
        // On cancellation only the dialog is dismissed; nothing is saved or shown.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

        }
    }

    @Override
    protected void onPostExecute(HighScoreEntry entry) {
        MainActivity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            if (entry != null && !entry.cannotSaveOrSaveIsCanceled) {
                GameDialogs.showHighScoreEntry(activity, entry);
            } else {
                // Reached on failure or when entry is null, so saveOfflineHighScore may receive null.
                MainActivity.prefs.saveOfflineHighScore(activity, entry);
                GameDialogs.showHighScores(activity);
            }

        }
    }

    /**
     * The dialog must be set before the task finishes, or it is not dismissed.
     */
    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
}
