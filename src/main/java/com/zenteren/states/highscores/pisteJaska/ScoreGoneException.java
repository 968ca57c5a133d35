package com.zenteren.states.highscores.pisteJaska;

/** Thrown when the server answers that the score is gone. */
class ScoreGoneException extends Throwable {

}
