/*
 * Represents a daily-challenge score, adding date id, difficulty, tier, undo count and a
 * pending-upload flag to the base entry. An entry is built either by copying a legacy entry or
 * fresh from a Context, and getPosition fetches its rank from the query layer.
 */
package com.zenteren.states.highscores.pisteJaska.Model;

import android.content.Context;

import java.io.IOException;

import unnamed.DailyTier;
import unnamed.HighScoreQueries;
import unnamed.LegacyHighScoreEntry;
import unnamed.SessionHolder;

public class HighScoreEntryDaily extends HighScoreEntry {
	
	public String dailyDateId;
	public String dailyDifficulty;
	public String dailyTier;
	public int undos;
	public boolean saveToApiPending;

	/**
	 * Kept fixed so that entries serialized earlier stay readable.
	 */
	private static final long serialVersionUID = 1L;

	public HighScoreEntryDaily(LegacyHighScoreEntry oldEntry) {
		super(oldEntry);
		dailyDifficulty = oldEntry.dailyDifficulty;
		dailyTier = oldEntry.dailyTier;
		dailyDateId = oldEntry.dailyDateId;
		undos = oldEntry.undos;
		saveToApiPending = oldEntry.saveToApiPending;
	}
	
	public HighScoreEntryDaily(Context context) {
		super(context);
		difficulty = Difficulty.DAILY;
	}

	public int getPosition(SessionHolder sessionHolder, HighScoreListType type) throws IOException {
		// Any tier other than EASY is ranked as HARD
		String tierName = DailyTier.EASY.getName().equalsIgnoreCase(dailyTier) ? DailyTier.EASY.getName() : DailyTier.HARD.getName();
		// The rank is also stored in the inherited position field, and an IOException leaves that
		// field unchanged.
		position = HighScoreQueries.getDailyPosition(sessionHolder, type, this.difficulty, tierName, dailyDateId, getSimpledbTime(), undos);
		return position;
	}
}
