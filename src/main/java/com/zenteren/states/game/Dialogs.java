package com.zenteren.states.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.zenteren.MinesweeperActivity;
import com.zenteren.R;
import com.zenteren.states.highscores.ScoreSaver;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import app.game.GameDialogs;
import app.scores.HighScoreRepository;

/**
 * The dialogs of the earlier front end's menu and game.
 */
public class Dialogs {

	private static final int[] levelNames = {R.string.t1, R.string.t2, R.string.t3, R.string.t4};

	/**
	 * Beginner to Expert, the levels MinesweeperSettings knows; each starts a game at once.
	 */
	public static void newGameDialog(final MinesweeperActivity context) {
		String[] levels = new String[levelNames.length];
		for (int i = 0; i < levels.length; i++) {
			levels[i] = context.getString(levelNames[i]);
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.newGame)
				.setItems(levels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.setState(new GameState(context, Difficulty.values()[which]));
					}
				})
				.show();
	}

	/**
	 * Asked from the face button while a game runs.
	 */
	public static void askNewGame(MinesweeperActivity context, final GameState gameLogic) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.startNewGameQuestion)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gameLogic.newgame();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	/**
	 * The stored weekly and all-time tops of each level.
	 */
	public static void showLocalHighscores(MinesweeperActivity context) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < levelNames.length; i++) {
			Difficulty difficulty = Difficulty.values()[i];
			text.append(context.getString(R.string.localHighScore, context.getString(levelNames[i]),
					topTime(context, difficulty, HighScoreListType.WEEKLY_TOP),
					topTime(context, difficulty, HighScoreListType.ALL_TIME_TOP))).append('\n');
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.localHighScores)
				.setMessage(text.toString().trim())
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	private static String topTime(MinesweeperActivity context, Difficulty difficulty, HighScoreListType type) {
		HighScoreEntry entry = HighScoreRepository.getTopEntry(context, difficulty, type);
		return entry != null ? entry.getTime() : context.getString(R.string.noLocalHighScore);
	}

	public static void showAbout(MinesweeperActivity context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.about)
				.setMessage(context.getString(R.string.aboutText, context.getString(R.string.app_name), version))
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Asks the name and comment for a high score, then saves it; the high scores of its level open
	 * once it is saved.
	 */
	public static void AskUserDetails(final MinesweeperActivity context, final HighScoreEntry entry) {
		GameDialogs.askNameAndComment(context, entry, new Runnable() {
			@Override
			public void run() {
				// The route that ScoreSaver's interstitial takes: the high scores
				context.toDifficulty = entry.difficulty;
				context.toWeeklyTop = entry.type == HighScoreListType.WEEKLY_TOP;
				context.toGame = false;
				context.toMenu = false;
				ScoreSaver saver = new ScoreSaver(context);
				saver.setDialog(GameDialogs.createProgressDialog(context, saver));
				saver.execute(entry);
			}
		});
	}
}
