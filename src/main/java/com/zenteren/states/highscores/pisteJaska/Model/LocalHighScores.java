/*
 * Holds one stored best entry for each of the four named difficulties on both the weekly and the
 * all-time list, eight slots in all, serialized together.
 */
package com.zenteren.states.highscores.pisteJaska.Model;

import androidx.annotation.Keep;

import java.io.Serializable;

/** Top high scores in a pack.
 *
 */
@Keep
public class LocalHighScores implements Serializable {

	private static final long serialVersionUID = 1L;

	public HighScoreEntry BeginnerWeeklyTop;
	public HighScoreEntry IntermediateWeeklyTop;
	public HighScoreEntry ExpertWeeklyTop;
	public HighScoreEntry EasyWeeklyTop;

	public HighScoreEntry BeginnerAllTime;
	public HighScoreEntry IntermediateAllTime;
	public HighScoreEntry ExpertAllTime;
	public HighScoreEntry EasyAllTime;

}
