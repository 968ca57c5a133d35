/*
 * Sends GET requests and turns the response body into a boolean, an int or a list of high score
 * entries. Each fetch goes through fetchOrLog, which logs a failing URL to analytics on the UI
 * thread and rethrows. fetchBoolean and fetchInt then log the same failure a second time.
 */
package com.zenteren.states.highscores.pisteJaska;

import app.ads2.EventParam;
import app.core.MainActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenteren.states.highscores.pisteJaska.Model.HighScoreEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fetch string and parse to whatever format
 */
public class HighScoreHttp {

    static String readUrl(String urlString) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            // Drops the line breaks that Base64.DEFAULT puts into the save URL built by
            // HighScoreApi.saveScore.
            URL url = new URL(urlString.replace("\n",""));
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);

            //Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // Lines are joined with nothing between them, so any newlines in the body are lost.
            while((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();

            return response.toString();

        }catch(Exception e){
            throw e;
        } finally {

            // Runs on both the success and the failure path, so the connection is released either
            // way.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private static String fetchOrLog(final MainActivity activity, final String url) throws IOException {
        try {
            return readUrl(url);
        }catch(Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.analytics.logEvent("errors", EventParam.msg, url + " : " + e.getMessage());
                }
            });

            throw e;
        }
    }

    public static boolean fetchBoolean(final MainActivity activity, final String url) throws ScoreGoneException {
        try {
            String s = fetchOrLog(activity, url);
            // The server marks a gone score with the JSON string "Gone", quotes included.
            // ScoreGoneException extends Throwable, so the catch below does not take it and it
            // reaches the caller.
            if (s.equals("\"Gone\""))
                throw new ScoreGoneException();

            // True only for the body "true" in any letter case; anything else, such as "1", gives
            // false.
            return Boolean.parseBoolean(s);
        } catch(Exception e) {
            // Errors are logged and reported as false, so callers cannot tell a failure from a
            // refusal.
            MainActivity.analytics.logEvent("errors", EventParam.msg, url + ": " + e.getMessage());
            return false;
        }

    }

    public static int fetchInt(final MainActivity activity, final String url) throws IOException {
        try {
            String s = fetchOrLog(activity, url);
            return Integer.parseInt(s);
        } catch(Exception e) {
            MainActivity.analytics.logEvent("errors", EventParam.msg, url + ": " + e.getMessage());
            throw e;
        }
    }

    public static List<HighScoreEntry> fetchHighScores(final MainActivity activity, final String url) throws IOException {
        String s = fetchOrLog(activity, url);

        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic ArrayList<HighScoreEntry> type, which
        // a plain class literal would lose.
        java.lang.reflect.Type type = new TypeToken<ArrayList<HighScoreEntry>>() {}.getType();
        List<HighScoreEntry> entries = gson.fromJson(s, type);

        for (HighScoreEntry e : entries)
            e.date = new Date(e.CurrentTimeMillis);

        return entries;
    }
}
