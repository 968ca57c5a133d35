package com.zenteren.states.highscores.pisteJaska.Model;

import androidx.annotation.Keep;

/**
 * Saved games and the high score tabs use the ordinal, so the order must stay.
 */
@Keep
public enum Difficulty {
    BEGINNER,
    EASY,
    INTERMEDIATE,
    EXPERT,
    CUSTOM
}
