/*
 * Checks the high score rules on EXPERT entries. It covers how an entry's list type is chosen
 * against the stored tops, and how times become fixed-width sortable text. It also covers how a
 * score submission fares with and without the high score server, and when a stored offline score
 * is given up. The entry helper takes a time, a list type and an age in milliseconds, and
 * subtracts the age from now to set the entry's date.
 */
package app.highscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenteren.AppTestBase;
import com.zenteren.MenuActivity;
import com.zenteren.states.highscores.pisteJaska.HighScoreApi;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;
import java.util.Date;

import app.core.MainActivity;
import app.scores.HighScoreRepository;
import app.scores.ScoreSubmission;
import standin.HighScoreServer;

public class HighScoreRulesTest extends AppTestBase {

    private MenuActivity activity;

    @Before
    public void menu() {
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    private HighScoreEntry entry(float time, HighScoreListType type, long age) {
        HighScoreEntry entry = new HighScoreEntry(activity);
        entry.difficulty = Difficulty.EXPERT;
        entry.time = time;
        entry.type = type;
        entry.date = new Date(System.currentTimeMillis() - age);
        return entry;
    }

    @Test
    public void typeComparesWithTheStoredTops() {
        // With no stored tops, any time is an all-time top.
        assertEquals(HighScoreListType.ALL_TIME_TOP, entry(50, null, 0).getType(activity));
        // With an all-time top of 40 and a weekly top of 45, a time must beat 40 to be all-time
        // and beat 45 to be weekly. So 39 is all-time, 42 is weekly, and an equal 45 is neither.
        HighScoreRepository.saveTopEntry(activity, entry(40, HighScoreListType.ALL_TIME_TOP, 0));
        HighScoreRepository.saveTopEntry(activity, entry(45, HighScoreListType.WEEKLY_TOP, 0));
        assertEquals(HighScoreListType.ALL_TIME_TOP, entry(39, null, 0).getType(activity));
        assertEquals(HighScoreListType.WEEKLY_TOP, entry(42, null, 0).getType(activity));
        assertEquals("ties do not count", HighScoreListType.NOT_HIGHSCORE, entry(45, null, 0).getType(activity));
        // The weekly top is replaced with one dated eight days back. That leaves no current weekly
        // top, so 50, which is worse than both stored times, still counts as weekly.
        HighScoreRepository.saveTopEntry(activity, entry(45, HighScoreListType.WEEKLY_TOP, 8 * 24 * 3600 * 1000L));
        assertEquals("a weekly top older than a week is gone", HighScoreListType.WEEKLY_TOP, entry(50, null, 0).getType(activity));
    }

    @Test
    public void timesEncodeAsSortableText() {
        // A time becomes three whole digits and three rounded decimals, with no point. 12.3456
        // gives 012 and 346, 5.5 gives 005 and 500, and 1.9996 rounds up to 002 and 000.
        assertEquals("012346", HighScoreEntry.encodeRealNumberRange(12.3456f));
        assertEquals("005500", HighScoreEntry.encodeRealNumberRange(5.5f));
        assertEquals("the rounding carries into the whole part", "002000", HighScoreEntry.encodeRealNumberRange(1.9996f));
        // getSimpledbTime appends four more digits, the first of them non-zero, after the
        // six-digit time 123400. A second call returns the same text, so the suffix stays fixed
        // for the entry.
        HighScoreEntry entry = entry(123.4f, null, 0);
        String time = entry.getSimpledbTime();
        assertTrue(time.matches("123400[1-9]\\d{3}"));
        assertEquals(time, entry.getSimpledbTime());
    }

    @Test
    public void signedSaveIsAcceptedAndFailsWithoutTheService() throws Exception {
        HighScoreEntry entry = entry(61.25f, HighScoreListType.WEEKLY_TOP, 0);
        // A name containing & and ? checks that the text reaches the server unchanged. With no
        // server listening, saveScore returns false rather than throwing.
        entry.name = "Bo & Co?";
        assertFalse(HighScoreApi.saveScore(activity, new ScoreSubmission(entry)));

        // The server takes the port of the highscores.url property and is stopped in the finally
        // block, even when an assertion fails. The saved row must carry the entry's sortable time,
        // its name and its ItemName.
        HighScoreServer server = HighScoreServer.start(URI.create(System.getProperty("highscores.url")).getPort());
        try {
            assertTrue(HighScoreApi.saveScore(activity, new ScoreSubmission(entry)));
            HighScoreServer.Entry saved = server.entries().get(0);
            assertEquals(entry.getSimpledbTime(), saved.simpledbTime);
            assertEquals("Bo & Co?", saved.name);
            assertEquals(entry.ItemName, saved.ItemName);
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineScoreIsDroppedOnTheTenthFailedTry() {
        // With no server started, each submission fails. Nine failures raise the try count to 9
        // and keep the stored score of 70. The tenth failure removes the score, which then reads
        // back as the -1 default, and resets the count to 0.
        MainActivity.prefs.saveOfflineHighScore(activity, entry(70, HighScoreListType.WEEKLY_TOP, 0));
        for (int i = 1; i < 10; i++) {
            MainActivity.prefs.submitOfflineHighScore(activity);
        }
        assertEquals(9, MainActivity.prefs.getOfflineScoreSaveTryCount());
        assertEquals(70, MainActivity.prefs.getPreferences().getFloat("offlineHighScoreScore", -1), 0);
        MainActivity.prefs.submitOfflineHighScore(activity);
        assertEquals(-1, MainActivity.prefs.getPreferences().getFloat("offlineHighScoreScore", -1), 0);
        assertEquals(0, MainActivity.prefs.getOfflineScoreSaveTryCount());
    }
}
