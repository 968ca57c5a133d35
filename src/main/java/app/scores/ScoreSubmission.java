package app.scores;

import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import java.util.Date;

import app.core.MainActivity;

/**
 * The values of one high score as they are uploaded. A submission always comes from this device,
 * so it carries this device's id and the detected country.
 */
public class ScoreSubmission {

    public String itemName;
    public String deviceId;
    public String country;
    public HighScoreListType type;
    public Difficulty difficulty;
    public String name;
    public String comment;
    public float time;
    public Date date;
    public String simpledbTime;
    public String version;

    public ScoreSubmission(HighScoreEntry entry) {
        itemName = entry.ItemName;
        deviceId = MainActivity.prefs.getDeviceId();
        country = MainActivity.countryCode;
        type = entry.type;
        difficulty = entry.difficulty;
        name = entry.name;
        comment = entry.comment;
        time = entry.time;
        date = entry.date;
        simpledbTime = entry.getSimpledbTime();
        version = entry.version;
    }
}
