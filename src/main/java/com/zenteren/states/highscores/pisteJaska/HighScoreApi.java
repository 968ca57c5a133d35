/*
 * Builds the URLs for the high score web service and passes them to HighScoreHttp, which does the
 * network work and parsing. The list and position queries put their arguments straight into a
 * query string. A save packs a ScoreSubmission into ten lettered parameters, adds a SHA-256 hex
 * value over them as "k", Base64-encodes the whole and sends it as the one parameter "a". Only a
 * true answer stores the entry as the local top through HighScoreRepository.
 */
package com.zenteren.states.highscores.pisteJaska;

import android.util.Base64;
import android.widget.Toast;

import com.zenteren.R;

import app.core.Constants;
import app.core.MainActivity;

import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreListType;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import app.scores.HighScoreRepository;
import app.scores.ScoreSubmission;

/**
 * Makes calls to the high score web service.
 */
public class HighScoreApi {

    /**
     * Every request URL in this class starts with this base. The setting "highscores.url" points
     * it elsewhere, such as at the stand-in server on this machine.
     */
    private static String baseUrl= System.getProperty("highscores.url", "https://scores-api.example/highscoreentry");

    /**
     * Returns false when building or sending the request fails or the server does not accept the
     * score. A gone score shows a toast but still returns true.
     */
    public static boolean saveScore(final MainActivity activity, ScoreSubmission e){
        try {
            try {
                StringBuilder sb = new StringBuilder();
                final int part1 = Constants.seed;
                int part2 = 0;
                for (int i = 0; i <= 3; i++) {
                    if (i == 3) {
                        // Only the pass with i equal to 3 sets part2: twice the seed minus three
                        // times the number in simpledbTime without its last four characters. So
                        // "0123464821" gives 12346, and part2 = 2 * seed - 37038. A key under four
                        // characters long, or one with a non-numeric prefix, throws, and the
                        // method returns false.
                        part2 = part1 * (i - 1) - Integer.parseInt(e.simpledbTime.substring(0, e.simpledbTime.length() - 4)) * 3;
                    }
                }
                String ver = e.version;
                String com = URLEncoder.encode(e.comment, "UTF-8");
                String con = e.country;
                String device = e.deviceId;
                Difficulty diff = e.difficulty;
                String name = URLEncoder.encode(e.name, "UTF-8");
                HighScoreListType type = e.type;
                // Only the last four characters, the random suffix from
                // HighScoreEntry.getSimpledbTime, go out in plain; the rest reaches the server
                // only folded into part2.
                String time = e.simpledbTime.substring(e.simpledbTime.length() - 4);

                // The order fixes the letters: a version, b comment, c country, d device, e
                // difficulty, f name, g type, h part2, i time suffix, j itemName. Only comment and
                // name were URL-encoded.
                Object[] parts1 = {ver, com, con, device, diff, name, type, part2, time, e.itemName};
                int n=0;
                // parameters are named 'a' to 'j'
                for (char a = 97; a <= 106; a++) {
                        // Every pair, the first one too, starts with '?', and the hash covers that
                        // exact text.
                        sb.append("?" + a + "=" + parts1[n]);
                        n++;
                }
                sb.append("?k=" + sha256Hex(sb.toString()));

                // Flag 0 is Base64.DEFAULT, which inserts "\n" line breaks; HighScoreHttp.readUrl
                // strips them before opening the URL. Any '+', '/' and '=' in the output are sent
                // as they are.
                String part2base = new String(Base64.encode((sb.toString()).getBytes("UTF-8"), 0));
                sb.setLength(0);
                sb.append("?a=" + part2base);
                String url = String.format("%s/save/v2/%s", baseUrl, sb.toString());

                try {
                    if (!HighScoreHttp.fetchBoolean(activity, url)) {
                        return false;
                    }
                    HighScoreRepository.saveTopEntry(activity, new HighScoreEntry(e));
                } catch (ScoreGoneException e2) {
                    activity.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.getCurrentActivity(), R.string.newrecordfailed, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception imposible) {
                return false;
            }
        }catch(Exception imposible) {
            return false;
        }
        return true;
    }

    /**
     * Writes each digest byte as two lowercase hex digits, masked with 0xff so that -1 gives "ff";
     * 32 bytes give 64 characters. Any failure, such as the provider not knowing the name
     * "SHA256", returns null, which saveScore appends as the text "null".
     */
    private static String sha256Hex (String original) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            byte[] result = digest.digest(original.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte b : result)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Values go into the query unencoded, and enums by their string form. A failed fetch is logged
     * by HighScoreHttp and its exception is passed on.
     */
    public static List<HighScoreEntry> getGreaterThan(final MainActivity activity, Difficulty difficulty, HighScoreListType type, String countryCode, String firstItemTime, int limit, int firstItemPosition) throws IOException {
        String url = String.format("%s/greaterthan?difficulty=%s&type=%s&countryCode=%s&firstItemTime=%s&limit=%s&firstItemPosition=%s",
                baseUrl,
                difficulty,
                type,
                countryCode,
                firstItemTime,
                limit,
                firstItemPosition);

        return HighScoreHttp.fetchHighScores(activity, url);
    }

    public static List<HighScoreEntry> getSmallerAndGreaterThan(final MainActivity activity, Difficulty difficulty, HighScoreListType type, String countryCode, String time, int limit) throws IOException {
        String url = String.format("%s/smallerandgreaterthan?difficulty=%s&type=%s&countryCode=%s&time=%s&limit=%s",
                baseUrl,
                difficulty,
                type,
                countryCode,
                time,
                limit);

        return HighScoreHttp.fetchHighScores(activity, url);
    }

    public static List<HighScoreEntry> getSmallerThan(final MainActivity activity, Difficulty difficulty, HighScoreListType type, String countryCode, String lastItemTime, int limit, int lastItemPosition, boolean smallerAndEqual) throws IOException {
        String url = String.format("%s/smallerthan?difficulty=%s&type=%s&countryCode=%s&lastItemTime=%s&limit=%s&lastItemPosition=%s&smallerAndEqual=%s",
                baseUrl,
                difficulty,
                type,
                countryCode,
                lastItemTime,
                limit,
                lastItemPosition,
                smallerAndEqual);

        return HighScoreHttp.fetchHighScores(activity, url);
    }

    /**
     * Queries the base URL itself, with no path; HighScoreEntry.getPosition passes an empty
     * countryCode. A body that is not a plain integer makes fetchInt throw.
     */
    public static int fetchPosition(final MainActivity activity, HighScoreListType type, Difficulty difficulty, String time, String countryCode) throws IOException {
        String url = String.format("%s?type=%s&difficulty=%s&time=%s&countryCode=%s",
                baseUrl,
                type.toString(),
                difficulty.toString(),
                time,
                countryCode);

        return HighScoreHttp.fetchInt(activity, url);
    }
}
