/*
 * Carries one page request from HighScoresState to HighScoresLoader and the result back: the
 * anchor time and rank, the filters, the fetched scores, and the adapter, list view, dialog and
 * state that the loader updates on the UI thread.
 */
package com.zenteren.states.highscores;

import android.app.ProgressDialog;
import android.widget.ListView;

import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import java.util.ArrayList;
import java.util.List;

public class HighScoresBundle {
	public String time;
	public int position;
	public String country;
	public Load load;
	public Difficulty difficulty;
	public HighScoreListType type;
	public List<HighScoreEntry> scores = new ArrayList<HighScoreEntry>();
	public HighScoreListAdapter listAdapter;
	public ProgressDialog dialog;
	public HighScoresState state;
	public ListView listView;
	
	/**
	 * Which side of the anchor to fetch; HighScoresLoader picks the API call from it.
	 */
	public enum Load
	{
		SMALLER_AND_LARGER_THAN,
		SMALLER_THAN,
		LARGER_THAN
	}
	
	public HighScoresBundle(String time, int position, Load load) {
		this.time = time;
		this.position = position;
		this.load = load;
	}
	
	/**
	 * Leaves position at 0; HighScoresState uses it for the first, centered fetch.
	 */
	public HighScoresBundle(String time, Load load) {
		this.time = time;
		this.load = load;
	}
}
