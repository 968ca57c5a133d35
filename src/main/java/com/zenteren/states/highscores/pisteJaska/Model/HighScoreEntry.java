/*
 * Holds one high score, serializable for local storage and filled from JSON by Gson. The float
 * time is turned into a fixed-width string key, simpledbTime, which links the position query and
 * the upload through HighScoreApi. getType compares the time with the stored weekly and all-time
 * tops, where a lower time is better.
 */
package com.zenteren.states.highscores.pisteJaska.Model;

import android.content.Context;

import androidx.annotation.Keep;

import com.zenteren.states.highscores.pisteJaska.HighScoreApi;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import app.core.MainActivity;

import app.scores.HighScoreRepository;
import app.scores.ScoreSubmission;

/**
 * HighScore to serialize
 */
@Keep
public class HighScoreEntry implements Serializable {


    //constructor
    public HighScoreEntry(Context activity) {
        super();

        version = "2.10.13";
        date = Calendar.getInstance().getTime();
        ItemName = UUID.randomUUID().toString();
    }

    public HighScoreEntry(ScoreSubmission e) {
        super();

        // CurrentTimeMillis, position and cannotSaveOrSaveIsCanceled are not copied. A copied
        // simpledbTime is kept, so getSimpledbTime returns it rather than drawing a new suffix.
        ItemName = e.itemName;
        deviceId = e.deviceId;
        country = e.country;
        type = e.type;
        difficulty = e.difficulty;
        name = e.name;
        comment = e.comment;
        time = e.time;
        date = e.date;
        simpledbTime = e.simpledbTime;
        version = e.version;
    }

    private static final long serialVersionUID = 1L;

    public String ItemName;
    public String deviceId;
    public String name = "";
    public String comment = "";
    public String country;
    public HighScoreListType type;
    public Difficulty difficulty;
    public float time = 0;
    public Date date;
    public long CurrentTimeMillis;
    public boolean cannotSaveOrSaveIsCanceled = false;
    public int position;
    private String simpledbTime;
    public String version;


    /**
     * Gives a three-digit zero-padded whole part followed by three rounded decimals, so 12.3456
     * gives "012346", 5.5 gives "005500" and 1.9996 gives "002000". From 1000 up there is no
     * padding and the result grows longer.
     */
    public static String encodeRealNumberRange(float arg) {
        String result;

        // Rounded to three decimals first, so a carry into the whole part is kept there too.
        arg = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", (double) arg));
        result = Integer.toString((int) arg);
        result = (((int) arg < 10) ? "00" : ((int) arg < 100) ? "0" : "") + result;
        String result1 =
                String.format(Locale.ENGLISH, "%.3f", ((double) arg));
        result = result + result1.split("\\.")[1];
        return result;
    }

    public int getPosition(MainActivity activity, HighScoreListType type) throws IOException {
        position = HighScoreApi.fetchPosition(activity, type, difficulty, getSimpledbTime(), "");
        return position;
    }

    /**
     * Uploads this entry; HighScoreApi.saveScore also keeps it as the stored top.
     */
    public boolean save(MainActivity activity) {
        return HighScoreApi.saveScore(activity, new ScoreSubmission(this));
    }


    /**
     * The key is built once and cached, so every later call and the save use the same value. For
     * example, time 12.3456 gives "012346", and a draw of 4821 gives "0123464821". nextInt(8999) +
     * 1000 stays between 1000 and 9998, always four digits, which HighScoreApi.saveScore relies on
     * when it cuts off the last four.
     */
    public String getSimpledbTime() {
        if (simpledbTime != null)
            return simpledbTime;

        simpledbTime = encodeRealNumberRange(time);
        Random r = new Random();
        int Low = 1000;
        int High = 9999;
        int Result = r.nextInt(High-Low) + Low;

        simpledbTime = simpledbTime + Integer.toString(Result);
        return simpledbTime;
    }

    public String getTime() {
        DecimalFormat df = new DecimalFormat("0.000000");
        String formate = df.format(time);

        // Six decimals, then the last four are cut, so 12.3456 gives "12.345600" and then "12.34":
        // truncated, not rounded, to two places. The decimal separator follows the default locale.
        return formate.substring(0, formate.length() - 4);
    }

    public HighScoreListType getType(Context activity) {
        final HighScoreEntry allTime = HighScoreRepository.getTopEntry(activity, difficulty, HighScoreListType.ALL_TIME_TOP);
        final HighScoreEntry weekly = HighScoreRepository.getTopEntry(activity, difficulty, HighScoreListType.WEEKLY_TOP);

        // No all-time top, or a strictly lower time, gives ALL_TIME_TOP. Otherwise, a missing
        // weekly top or a strictly lower time gives WEEKLY_TOP. With an all-time top of 10.0 and a
        // weekly top of 12.0, a time of 10.0 ties the all-time top and so gives WEEKLY_TOP.
        if(allTime != null && !(time < allTime.time))	{
            if (weekly == null || time < weekly.time)
                type = HighScoreListType.WEEKLY_TOP;
            else
                type = HighScoreListType.NOT_HIGHSCORE;
        } else
            type = HighScoreListType.ALL_TIME_TOP;

        return type;
    }

}
