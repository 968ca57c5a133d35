/*
 * Stand-in for the game's high score web service, which can't be had here: a small HTTP server
 * on this machine that answers HighScoreApi's calls from the entries it holds in memory.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighScoreServer {

    /** The shared secret that the app's save signature is built with (app.core.Constants.seed). */
    static final int SEED = 571691823;
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** One stored entry, with the field names the app's JSON reader expects. */
    public static class Entry {
        public String ItemName;
        public String deviceId;
        public String name;
        public String comment;
        public String country;
        public String type;
        public String difficulty;
        public float time;
        public long CurrentTimeMillis;
        public int position;
        public String simpledbTime;
        public String version;
    }

    private final HttpServer server;
    private final List<Entry> entries = new ArrayList<>();

    private HighScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/highscoreentry", this::handle);
        server.start();
    }

    public static HighScoreServer start(int port) throws IOException {
        return new HighScoreServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Entry> entries() {
        return new ArrayList<>(entries);
    }

    /** Adds an entry as if it had been saved at the given time. */
    public synchronized Entry add(String difficulty, String country, String deviceId, String name, float time, long savedAtMillis) {
        Entry e = new Entry();
        e.ItemName = java.util.UUID.randomUUID().toString();
        e.deviceId = deviceId;
        e.name = name;
        e.comment = "";
        e.country = country;
        e.type = "ALL_TIME_TOP";
        e.difficulty = difficulty;
        e.time = time;
        e.CurrentTimeMillis = savedAtMillis;
        e.simpledbTime = String.format("%03d%03d%04d", (int) time, Math.round((time - (int) time) * 1000), 1000 + entries.size() % 9000);
        e.version = "stand-in";
        entries.add(e);
        return e;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String body;
        synchronized (this) {
            if (path.startsWith("/highscoreentry/save/v2")) {
                body = save(rawQuery.substring("a=".length()));
            } else {
                Map<String, String> q = parse(rawQuery);
                List<Entry> list = ranked(q.get("difficulty"), q.get("type"), q.get("countryCode"));
                if (path.endsWith("/smallerandgreaterthan")) {
                    body = json(around(list, q.get("time"), Integer.parseInt(q.get("limit"))));
                } else if (path.endsWith("/smallerthan")) {
                    boolean orEqual = Boolean.parseBoolean(q.get("smallerAndEqual"));
                    body = json(before(list, q.get("lastItemTime"), Integer.parseInt(q.get("limit")), orEqual));
                } else if (path.endsWith("/greaterthan")) {
                    body = json(after(list, q.get("firstItemTime"), Integer.parseInt(q.get("limit"))));
                } else {
                    body = Integer.toString(before(list, q.get("time"), Integer.MAX_VALUE, false).size() + 1);
                }
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The payload is "?a=..?b=..…?k=<sha-256 of all before ?k=>". h carries the encoded time as
     * seed * 2 - time * 3 in int arithmetic, and i the time's four random digits.
     */
    private String save(String base64) {
        String payload = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        int k = payload.lastIndexOf("?k=");
        if (k < 0 || !sha256Hex(payload.substring(0, k)).equals(payload.substring(k + 3))) {
            return "false";
        }
        Map<String, String> p = new HashMap<>();
        for (String part : payload.substring(1, k).split("\\?")) {
            int eq = part.indexOf('=');
            p.put(part.substring(0, eq), decode(part.substring(eq + 1)));
        }
        // 0xAAAAAAAB is the inverse of 3 modulo 2^32, so this undoes the app's int arithmetic.
        int encodedTime = (SEED * 2 - Integer.parseInt(p.get("h"))) * 0xAAAAAAAB;
        if (encodedTime < 0 || encodedTime > 999999 || !p.get("i").matches("\\d{4}")) {
            return "\"Gone\"";
        }
        entries.removeIf(e -> e.ItemName.equals(p.get("j")));
        Entry e = new Entry();
        e.version = p.get("a");
        e.comment = p.get("b");
        e.country = p.get("c");
        e.deviceId = p.get("d");
        e.difficulty = p.get("e");
        e.name = p.get("f");
        e.type = p.get("g");
        e.simpledbTime = String.format("%06d", encodedTime) + p.get("i");
        e.time = encodedTime / 1000f;
        e.ItemName = p.get("j");
        e.CurrentTimeMillis = System.currentTimeMillis();
        entries.add(e);
        return "true";
    }

    /** The list's entries best first, each with its 1-based position. */
    private List<Entry> ranked(String difficulty, String type, String country) {
        long weekAgo = System.currentTimeMillis() - WEEK_MILLIS;
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries) {
            if (e.difficulty.equals(difficulty)
                    && (!"WEEKLY_TOP".equals(type) || e.CurrentTimeMillis >= weekAgo)
                    && (country == null || country.isEmpty() || country.equals(e.country))) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((Entry e) -> e.simpledbTime));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).position = i + 1;
        }
        return list;
    }

    /** Up to half a page before the time, then the rest of the page from it on. */
    private static List<Entry> around(List<Entry> list, String time, int limit) {
        List<Entry> page = before(list, time, limit / 2, false);
        page.addAll(from(list, time, limit - page.size(), true));
        return page;
    }

    private static List<Entry> before(List<Entry> list, String time, int limit, boolean orEqual) {
        List<Entry> smaller = new ArrayList<>();
        for (Entry e : list) {
            int c = e.simpledbTime.compareTo(time);
            if (c < 0 || orEqual && c == 0) {
                smaller.add(e);
            }
        }
        return new ArrayList<>(smaller.subList(Math.max(0, smaller.size() - limit), smaller.size()));
    }

    private static List<Entry> after(List<Entry> list, String time, int limit) {
        return from(list, time, limit, false);
    }

    private static List<Entry> from(List<Entry> list, String time, int limit, boolean orEqual) {
        List<Entry> greater = new ArrayList<>();
        for (Entry e : list) {
            int c = e.simpledbTime.compareTo(time);
            if ((c > 0 || orEqual && c == 0) && greater.size() < limit) {
                greater.add(e);
            }
        }
        return greater;
    }

    private static String json(List<Entry> page) {
        return new Gson().toJson(page);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
