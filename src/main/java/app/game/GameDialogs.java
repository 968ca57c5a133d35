/*
 * Builds the menu and game-screen dialogs and the intents that open the game and high-score
 * screens. Every game start goes through gameIntent, which carries the difficulty string under
 * "DIFFICULTY"; custom boards add WIDTH, HEIGHT and MINES. Entering a score takes two steps:
 * askNameAndComment collects and remembers the name and comment, then its Runnable starts a
 * ScoreSubmitTask whose cancellable progress dialog comes from createProgressDialog. Custom board
 * sizes and the last used name and comment are read from and written to MainActivity.prefs, so
 * that static field has to be set before these dialogs open.
 */
package app.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenteren.GameActivity;
import com.zenteren.HighScoresActivity;
import com.zenteren.R;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;

import app.ads2.EventParam;
import app.core.GamePrefs;
import app.core.MainActivity;
import app.highscores.ScoreSubmitTask;

/**
 * The dialogs of the menu and the game screen.
 */
public class GameDialogs {

    /**
     * The four fixed levels start a game at once; Custom asks for the board first.
     */
    public static void showNewGame(final MainActivity activity) {
        // The click handler turns a position in this list into a Difficulty by index, so the list
        // has to follow Difficulty's declaration order, with Custom last at position 4; levelName
        // keeps the same order.
        String[] levels = {activity.getString(R.string.t1), activity.getString(R.string.t2),
                activity.getString(R.string.t3), activity.getString(R.string.t4),
                activity.getString(R.string.custom)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.newGame)
                .setItems(levels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position, 0 to 4; tapping the third item, for
                        // example, gives values()[2].
                        Difficulty difficulty = Difficulty.values()[which];
                        if (difficulty == Difficulty.CUSTOM) {
                            showCustomGame(activity);
                        } else {
                            // Fixed levels carry only the DIFFICULTY extra and no board size.
                            activity.startActivity(gameIntent(activity, difficulty));
                        }
                    }
                })
                .show();
    }

    /**
     * Width, height and mines on sliders, starting from the last custom board. The mines stay
     * below the number of cells.
     */
    private static void showCustomGame(final MainActivity activity) {
        final GamePrefs prefs = MainActivity.prefs;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Each slider starts at the stored custom value, so reopening the dialog shows the last
        // board confirmed with OK.
        final OffsetSeekBar width = new OffsetSeekBar(activity, 30, 5, prefs.getCustomWidth());
        final OffsetSeekBar height = new OffsetSeekBar(activity, 30, 5, prefs.getCustomHeight());
        // The mines maximum starts one below the cell count of the starting board; a stored 9 by 9
        // board sets it to 80.
        final OffsetSeekBar mines = new OffsetSeekBar(activity,
                width.getNormalizedProgress() * height.getNormalizedProgress() - 1, 1, prefs.getCustomMines());
        final OffsetSeekBar[] sliders = {width, height, mines};
        final int[] labelFormats = {R.string.customWidth, R.string.customHeight, R.string.customMines};
        final TextView[] labels = new TextView[sliders.length];
        // All three sliders share this one listener. Whichever slider moves, it recomputes the
        // mines maximum from the current width and height and rewrites every label from its format
        // resource and that slider's normalized value.
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shrinking the board lowers the maximum at once; going from 10 by 10 to 5 by 5
                // drops it from 99 to 24.
                mines.setMax(width.getNormalizedProgress() * height.getNormalizedProgress() - 1);
                for (int i = 0; i < sliders.length; i++) {
                    labels[i].setText(activity.getString(labelFormats[i], sliders[i].getNormalizedProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // The labels are created in this loop, before the manual update below, because the
        // listener writes into every entry of labels.
        for (int i = 0; i < sliders.length; i++) {
            labels[i] = new TextView(activity);
            layout.addView(labels[i]);
            layout.addView(sliders[i]);
            sliders[i].setOnSeekBarChangeListener(update);
        }
        // Run once by hand so the labels have text and the mines maximum fits the starting board
        // before the first touch; the listener reads none of its arguments.
        update.onProgressChanged(mines, 0, false);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.custom)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmed values are stored first, so they become next time's
                        // starting point. They are then passed to the game next to the CUSTOM
                        // difficulty.
                        prefs.setCustomWidth(width.getNormalizedProgress());
                        prefs.setCustomHeight(height.getNormalizedProgress());
                        prefs.setCustomMines(mines.getNormalizedProgress());
                        Intent intent = gameIntent(activity, Difficulty.CUSTOM);
                        intent.putExtra("WIDTH", width.getNormalizedProgress());
                        intent.putExtra("HEIGHT", height.getNormalizedProgress());
                        intent.putExtra("MINES", mines.getNormalizedProgress());
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The difficulty travels as its toString under DIFFICULTY, the same key showHighScores uses,
     * and the game opens without a transition.
     */
    private static Intent gameIntent(MainActivity activity, Difficulty difficulty) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("DIFFICULTY", difficulty.toString());
        return intent;
    }

    /**
     * Asked from the face button while a game runs.
     */
    public static void showNewGameDialog(final GameActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.startNewGameQuestion)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.resetGame();
                        MainActivity.analytics.logEvent("level_start", EventParam.difficulty, activity.difficulty.toString());
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * "Don't show again" turns off the "showhelp" setting that GameActivity reads.
     */
    public static void showHelp(final GameActivity activity) {
        final CheckBox dontShowAgain = new CheckBox(activity);
        dontShowAgain.setText(R.string.dontShowAgain);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.howToPlay)
                .setMessage(R.string.helpText)
                .setView(dontShowAgain)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a checked box writes to the preferences; leaving it unchecked
                        // changes nothing, so the help keeps showing. Mode 0 is private mode, and
                        // apply saves in the background.
                        if (dontShowAgain.isChecked()) {
                            activity.getSharedPreferences("companuminesweeper", 0).edit()
                                    .putBoolean("showhelp", false).apply();
                        }
                    }
                })
                .show();
    }

    public static void showHowToPlay(MainActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.howToPlay)
                .setMessage(R.string.helpText)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showRemoveAds(MainActivity activity, final String from) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.removeAds)
                .setMessage(R.string.removeAdsText)
                .setPositiveButton(R.string.removeAds, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pendingAction is read when the button is tapped, not when the dialog is
                        // built, and is handed on together with the from label.
                        MainActivity.gameHelper.startRemoveAdsFlow(from, MainActivity.pendingAction);
                    }
                })
                .setNegativeButton(R.string.noThanks, null)
                .show();
    }

    public static void showNotHighScore(MainActivity activity, Difficulty difficulty) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.notHighScore, levelName(activity, difficulty)))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks the name and comment for a high score, then uploads it.
     */
    public static void showHighScoreEntry(final MainActivity activity, final HighScoreEntry entry) {
        askNameAndComment(activity, entry, new Runnable() {
            @Override
            public void run() {
                // The task is built only inside this callback, so cancelling the name dialog
                // uploads nothing. Its progress dialog is attached before execute, and cancelling
                // that dialog cancels the upload.
                ScoreSubmitTask task = new ScoreSubmitTask(activity);
                task.setProgressDialog(createProgressDialog(activity, task));
                task.execute(entry);
            }
        });
    }

    /**
     * Asks the name and comment for a high score, starting from the last used ones; OK keeps them
     * in the entry and as the last used ones, then runs save.
     */
    public static void askNameAndComment(MainActivity activity, final HighScoreEntry entry, final Runnable save) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint(R.string.yourName);
        name.setText(MainActivity.prefs.getLastUsedName());
        final EditText comment = new EditText(activity);
        comment.setHint(R.string.yourComment);
        comment.setText(MainActivity.prefs.getLastUsedComment());
        layout.addView(name);
        layout.addView(comment);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.newHighScore)
                .setMessage(activity.getString(R.string.highScorePosition, entry.getTime(), entry.position))
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name and comment are taken exactly as typed, empty text included.
                        // They are stored as the last used values before save runs.
                        entry.name = name.getText().toString();
                        entry.comment = comment.getText().toString();
                        MainActivity.prefs.setLastUsedName(entry.name);
                        MainActivity.prefs.setLastUsedComment(entry.comment);
                        save.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the high scores at the game's difficulty.
     */
    public static void showHighScores(MainActivity activity) {
        Intent intent = new Intent(activity, HighScoresActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Only the game screen adds DIFFICULTY; when another MainActivity opens the high scores,
        // the intent has no difficulty extra.
        if (activity instanceof GameActivity) {
            intent.putExtra("DIFFICULTY", ((GameActivity) activity).difficulty.toString());
        }
        activity.startActivity(intent);
    }

    public static void showScoreSaved(MainActivity activity, HighScoreEntry entry) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.scoreSaved, entry.getTime(), levelName(activity, entry.difficulty)))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Cancelling the dialog cancels its task.
     */
    public static ProgressDialog createProgressDialog(MainActivity activity, final AsyncTask<?, ?, ?> task) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        // The back key can cancel the dialog, and the listener then calls cancel(true), which may
        // interrupt the task's running work. The dialog is already showing when it is returned.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
        dialog.show();
        return dialog;
    }

    private static String levelName(MainActivity activity, Difficulty difficulty) {
        // Five names in the order of the new-game list, looked up by ordinal; ordinal 4, for
        // example, gives the custom label.
        int[] names = {R.string.t1, R.string.t2, R.string.t3, R.string.t4, R.string.custom};
        return activity.getString(names[difficulty.ordinal()]);
    }
}
