package com.zenteren.states.highscores.pisteJaska;

import com.google.gson.reflect.TypeToken;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;

/**
 * To deserialize GSON format
 */
class HighScoreEntryToken extends TypeToken<HighScoreEntry> {

}
