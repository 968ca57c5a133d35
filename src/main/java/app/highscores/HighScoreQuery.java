/*
 * Carries one high-score page request into HighScoresLoadTask and carries its results back out.
 * The caller sets the filters (difficulty, list type, country) and the UI targets (listView,
 * adapter, activity, progressDialog) before running the task. The task then replaces entries with
 * the server result, or null on failure. The mode decides whether rows are appended, prepended or
 * loaded around a stored entry.
 */
package app.highscores;

import android.app.ProgressDialog;
import android.widget.ListView;

import com.zenteren.HighScoresActivity;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import java.util.ArrayList;
import java.util.List;

public class HighScoreQuery {

	/**
	 * LARGER_THAN pages forward from position, SMALLER_THAN pages backward, and
	 * SMALLER_AND_LARGER_THAN loads a window around the time.
	 */
	public enum RangeMode {
		SMALLER_AND_LARGER_THAN, SMALLER_THAN, LARGER_THAN
	}

	public String simpledbTime;
	public String countryCode;
	public HighScoreListType listType;
	public int position;
	public RangeMode mode;
	public Difficulty difficulty;
	public ListView listView;
	public HighScoreAdapter adapter;
	public HighScoresActivity activity;
	public ProgressDialog progressDialog;
	/**
	 * Starts empty; the task overwrites it, with null meaning the request failed.
	 */
	public List<HighScoreEntry> entries = new ArrayList<HighScoreEntry>();

	public HighScoreQuery(String simpledbTime, int position, RangeMode mode) {
		this.simpledbTime = simpledbTime;
		this.position = position;
		this.mode = mode;
	}

	/**
	 * Leaves position at 0, which suits SMALLER_AND_LARGER_THAN because that mode does not pass a
	 * position.
	 */
	public HighScoreQuery(String simpledbTime, RangeMode mode) {
		this.simpledbTime = simpledbTime;
		this.mode = mode;
	}
}
