/*
 * Keeps per-difficulty best entries for the four fixed levels by reading the whole LocalHighScores
 * object from a private file, changing one or two fields and writing the whole object back.
 * getTopEntry and saveTopEntry both call load each time, so nothing is cached between calls and
 * the file is the only shared state. Any read failure, including a file that does not exist yet,
 * gives a new LocalHighScores, which the next save then writes over the file.
 */
package app.scores;

import android.content.Context;

import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;
import com.zenteren.states.highscores.pisteJaska.Model.LocalHighScores;
import com.zenteren.utils.Utils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The player's own top entries, one weekly and one all-time per difficulty, kept as a
 * LocalHighScores pack in the private file "localhighscores".
 */
public class HighScoreRepository {

    private static final String FILE = "localhighscores";

    /**
     * Null when nothing is stored. A weekly top from more than seven days ago does not count.
     */
    public static HighScoreEntry getTopEntry(Context context, Difficulty difficulty, HighScoreListType type) {
        LocalHighScores pack = load(context);
        boolean weekly = type == HighScoreListType.WEEKLY_TOP;
        HighScoreEntry entry = null;
        // Only the four fixed difficulties have fields; any other value, such as CUSTOM, leaves
        // entry null.
        switch (difficulty) {
            case BEGINNER:
                entry = weekly ? pack.BeginnerWeeklyTop : pack.BeginnerAllTime;
                break;
            case EASY:
                entry = weekly ? pack.EasyWeeklyTop : pack.EasyAllTime;
                break;
            case INTERMEDIATE:
                entry = weekly ? pack.IntermediateWeeklyTop : pack.IntermediateAllTime;
                break;
            case EXPERT:
                entry = weekly ? pack.ExpertWeeklyTop : pack.ExpertAllTime;
                break;
        }
        // A weekly entry dated before the cutoff from Utils reads as absent, though it stays in
        // the file until a save for that difficulty replaces it.
        if (entry != null && weekly && entry.date.before(Utils.getDate7DaysAgo())) {
            return null;
        }
        return entry;
    }

    /**
     * Stores a saved entry as the weekly top, and also as the all-time top when its type says so.
     */
    public static void saveTopEntry(Context context, HighScoreEntry entry) {
        LocalHighScores pack = load(context);
        // Every saved entry replaces the weekly top; an all-time entry also replaces the all-time
        // top, so it counts for the week as well.
        boolean allTime = entry.type == HighScoreListType.ALL_TIME_TOP;
        switch (entry.difficulty) {
            case BEGINNER:
                pack.BeginnerWeeklyTop = entry;
                if (allTime) pack.BeginnerAllTime = entry;
                break;
            case EASY:
                pack.EasyWeeklyTop = entry;
                if (allTime) pack.EasyAllTime = entry;
                break;
            case INTERMEDIATE:
                pack.IntermediateWeeklyTop = entry;
                if (allTime) pack.IntermediateAllTime = entry;
                break;
            case EXPERT:
                pack.ExpertWeeklyTop = entry;
                if (allTime) pack.ExpertAllTime = entry;
                break;
            // Any other difficulty returns before writing and leaves the file as it was.
            default:
                return;
        }
        // The whole pack is written over the file. An exception while opening or writing is caught
        // and dropped, so the caller gets no sign of it.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE, Context.MODE_PRIVATE))) {
            out.writeObject(pack);
        } catch (Exception e) {
        }
    }

    private static LocalHighScores load(Context context) {
        // A missing file, a stream that holds no object, or an object of another class all fall
        // back to a new pack.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE))) {
            return (LocalHighScores) in.readObject();
        } catch (Exception e) {
            return new LocalHighScores();
        }
    }
}
