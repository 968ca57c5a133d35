package com.zenteren.states.highscores.pisteJaska.Model;

import androidx.annotation.Keep;

/**
 * Kind of high score list; the name is sent to the server as a query value.
 */
@Keep
public enum HighScoreListType {
    /**
     * Constant names are sent to the server, so renaming one changes requests.
     */
    NOT_HIGHSCORE,
    WEEKLY_TOP,
    ALL_TIME_TOP
}
