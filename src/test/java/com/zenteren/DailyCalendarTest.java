/*
 * Drives the daily-challenge calendar screen under Robolectric: store writes solve records as a
 * JSON array into the repository's file, open starts the activity with an optional DAILY_TIER
 * extra, and the tests read the stats cards, month label, grid cells and day markers straight off
 * its views. prev and ago build records for days relative to now in the challenge time zone, and
 * previous steps back a month through the ‹ button. The last tests pin down the date-key, tier and
 * streak rules the screen relies on.
 */
package com.zenteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import unnamed.DailyChallengeDate;
import unnamed.DailyTier;
import unnamed.DateKeyUtil;
import unnamed.SessionHolder;
import unnamed.SolveRecord;
import unnamed.SolveRepository;

public class DailyCalendarTest extends AppTestBase {

    // The stored records: HARD on days 1 (clean), 2 (undos), 3 (started), 5-7 of the previous
    // month and today and yesterday; EASY on day 4 (clean) and day 1 (started).
    private static void storeBothTiers() throws Exception {
        // Hard has 8 records with 7 solved, 7/8 = 87.5% shown as 88%, and solved times of 6 ×
        // 60000 + 125000 = 485000 ms, whose mean of about 69285 ms shows as 1m 9s; Easy has 2
        // records with 1 solved.
        store(prev(1, "hard", true, 0, 60000), prev(2, "hard", true, 2, 125000), prev(3, "hard", false, 0, 0),
                prev(5, "hard", true, 0, 60000), prev(6, "hard", true, 0, 60000), prev(7, "hard", true, 0, 60000),
                ago(0, "hard", true, 60000), ago(1, "hard", true, 60000),
                prev(4, "easy", true, 0, 30000), prev(1, "easy", false, 0, 0));
    }

    @Test
    public void gridAndStatsComeFromTheStoredRecords() throws Exception {
        storeBothTiers();
        DailyCalendarActivity calendar = open("hard");
        // The streak is the same for both tiers, so solved days of any tier count: today and
        // yesterday give 2, and days 4 to 7 of the previous month, day 4 being the Easy solve,
        // give the best of 4.
        assertEquals(Arrays.asList("88%", "1m 9s", "2 Streak (best 4)"), stats(calendar));
        previous(calendar);
        // Days 1 to 4: a solve with no undos, a solve with undos, an unsolved record drawn as the
        // grey dot, and a day with no Hard record.
        assertEquals(Arrays.asList("🔥", "✅", "started", "not played"), markers(calendar, 1, 2, 3, 4));
    }

    @Test
    public void monthsMoveBackAndForwardUpToTheCurrentOne() {
        DailyCalendarActivity calendar = open(null);
        String current = calendar.monthLabel.getText().toString();
        assertFalse(calendar.nextMonthButton.isEnabled());
        previous(calendar);
        Calendar month = Calendar.getInstance(DailyCalendarActivity.UTC);
        month.add(Calendar.MONTH, -1);
        // Only cells with content are days, so their number equals the length of the previous
        // month.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), dayCells(calendar).size());
        assertTrue(calendar.nextMonthButton.isEnabled());
        assertNotEquals(current, calendar.monthLabel.getText().toString());
        calendar.nextMonthButton.performClick();
        assertEquals(current, calendar.monthLabel.getText().toString());
        assertFalse(calendar.nextMonthButton.isEnabled());
        // September 2024 begins on a Sunday: six blank cells after the Monday-first header.
        for (int i = 0; i < 100 && !calendar.monthLabel.getText().toString().equals("September 2024"); i++) previous(calendar);
        // The loop above steps back at most 100 months until the label reads September 2024; the
        // grid's first child is then the Mon header.
        assertEquals("Mon", ((TextView) calendar.dayGrid.getChildAt(0)).getText().toString());
        // Seven header labels plus six blank cells put day 1 at child index 13.
        assertEquals(7 + 6, calendar.dayGrid.indexOfChild(dayCells(calendar).get(0)));
    }

    @Test
    public void tierSelectorSwitchesStatsAndGrid() throws Exception {
        storeBothTiers();
        DailyCalendarActivity calendar = open("hard");
        previous(calendar);
        find(calendar.getWindow().getDecorView(), "Easy").performClick();
        assertEquals(DailyTier.EASY, calendar.tier);
        // Easy has 1 solved of 2 records, 50%, and a single 30000 ms time; the streak matches
        // Hard's because it ignores the tier.
        assertEquals(Arrays.asList("50%", "30s", "2 Streak (best 4)"), stats(calendar));
        assertEquals(Arrays.asList("started", "not played", "not played", "🔥"), markers(calendar, 1, 2, 3, 4));
    }

    @Test
    public void tierComesFromExtraThenSavedTierThenHard() {
        // The extra is matched without regard to case.
        assertEquals(DailyTier.EASY, open("EASY").tier);
        // With the tier provider cleared and no extra, the screen falls back to Hard.
        SessionHolder.tierProvider = null;
        assertEquals(DailyTier.HARD, open(null).tier);
        Robolectric.buildActivity(MenuActivity.class).setup();
        // Once the menu has run, a dailyTier value saved in the exampleminesweeper preferences is
        // used when there is no extra, while an extra still wins over it.
        context().getSharedPreferences("exampleminesweeper", 0).edit().putString("dailyTier", "easy").commit();
        assertEquals(DailyTier.EASY, open(null).tier);
        assertEquals(DailyTier.HARD, open("hard").tier);
    }

    @Test
    public void solvedDayReplaysUntilDismissed() throws Exception {
        SolveRecord solved = prev(2, "hard", true, 0, 9000);
        // A 3 by 2 board whose three moves are {column, row} pairs.
        solved.width = 3;
        solved.height = 2;
        solved.moves = new int[][] { { 0, 0 }, { 2, 1 }, { 1, 0 } };
        store(solved, prev(3, "hard", false, 0, 0));
        DailyCalendarActivity calendar = open("hard");
        previous(calendar);
        // Day 3 holds only a started record, so its click opens nothing; solved day 2 opens the
        // replay.
        dayCells(calendar).get(2).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        dayCells(calendar).get(1).performClick();
        DailyReplayDialog replay = (DailyReplayDialog) ShadowDialog.getLatestDialog();
        assertTrue(replay.isShowing());
        // Two and a half step intervals put the playback on its second move.
        idle(DailyReplayDialog.STEP_MS * 5 / 2);
        assertEquals("Move 2 of 3", replay.stepLabel.getText().toString());
        // With three columns, cell index 5 is column 2 of row 1, the square of the second move {2,
        // 1}.
        assertEquals("2", replay.cells[5].getText().toString());
        replay.dismiss();
        // Three more intervals after dismissing leave the label at move 2 and cell 1, the third
        // move's square, blank, so dismissing stops the playback.
        idle(DailyReplayDialog.STEP_MS * 3);
        assertEquals("Move 2 of 3", replay.stepLabel.getText().toString());
        assertEquals("", replay.cells[1].getText().toString());
    }

    // The rules the screen rests on.

    @Test
    public void dateKeysAndDayNumbers() {
        assertEquals("2024-03-05", DailyChallengeDate.of(2024, 3, 5, DailyTier.EASY).dateKey);
        Calendar now = Calendar.getInstance(DailyChallengeDate.TIME_ZONE);
        // Today's key is taken in the challenge time zone and does not depend on the tier.
        assertEquals(DailyChallengeDate.of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                DailyTier.HARD).dateKey, DailyChallengeDate.today(DailyTier.EASY).dateKey);
        // Day numbers count days from 1970-01-01, so consecutive keys across a leap day or a year
        // end differ by exactly 1.
        assertEquals(1, DateKeyUtil.toDayNumber("1970-01-02"));
        assertEquals(1, DateKeyUtil.toDayNumber("2024-03-01") - DateKeyUtil.toDayNumber("2024-02-29"));
        assertEquals(1, DateKeyUtil.toDayNumber("2024-01-01") - DateKeyUtil.toDayNumber("2023-12-31"));
        // Each malformed key here, including an impossible leap day and a key with trailing text,
        // gives Long.MIN_VALUE.
        for (String bad : new String[] { null, "", "today", "2023-02-29", "2024-03-05x" }) {
            assertEquals(bad, Long.MIN_VALUE, DateKeyUtil.toDayNumber(bad));
        }
    }

    @Test
    public void tierKeys() {
        // Keys match without regard to case; null and unknown keys give UNSET.
        assertSame(DailyTier.EASY, DailyTier.fromKey("easy"));
        assertSame(DailyTier.HARD, DailyTier.fromKey("HARD"));
        assertSame(DailyTier.UNSET, DailyTier.fromKey(null));
        assertSame(DailyTier.UNSET, DailyTier.fromKey("medium"));
    }

    @Test
    public void streakCountsFromYesterdayAndRateRounds() throws Exception {
        SolveRecord unparsable = ago(0, "easy", true, 1000);
        unparsable.dateKey = "bad";
        // Hard counts both spellings of hard plus the unsolved record with no tier, 2 of 3 = 66.7%
        // shown as 67%, and averages (10000 + 20000) / 2 = 15s. The record with the bad key is
        // left out, so today is unplayed, yet the run of yesterday and the day before still gives
        // a streak of 2.
        store(ago(1, "HARD", true, 10000), ago(2, "hard", true, 20000), ago(4, null, false, 0), unparsable);
        assertEquals(Arrays.asList("67%", "15s", "2 Streak (best 2)"), stats(open("hard")));
    }

    @Test
    public void noRecordsShowDashes() {
        // With no records, the rate and time show dashes and both streaks are 0.
        assertEquals(Arrays.asList("-", "-", "0 Streak (best 0)"), stats(open("easy")));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static DailyCalendarActivity open(String tier) {
        Intent intent = new Intent(context(), DailyCalendarActivity.class);
        if (tier != null) intent.putExtra("DAILY_TIER", tier);
        return Robolectric.buildActivity(DailyCalendarActivity.class, intent).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void store(SolveRecord... records) throws Exception {
        // Overwrites the repository file with all the records at once; tests call it before open.
        try (FileWriter out = new FileWriter(context().getFileStreamPath(SolveRepository.FILE_NAME))) {
            new Gson().toJson(records, out);
        }
    }

    private static SolveRecord record(Calendar day, String tier, boolean solved, int undos, long ms) {
        SolveRecord r = new SolveRecord();
        // The key is built with HARD because the date key ignores the tier, which is kept in
        // tierKey.
        r.dateKey = DailyChallengeDate.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), DailyTier.HARD).dateKey;
        r.tierKey = tier;
        r.solved = solved;
        r.undoCount = undos;
        r.durationMs = ms;
        return r;
    }

    private static SolveRecord prev(int day, String tier, boolean solved, int undos, long ms) {
        Calendar c = Calendar.getInstance(DailyChallengeDate.TIME_ZONE);
        // Moving to day 1 before stepping back a month, then setting the day, yields that day of
        // the previous month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, day);
        return record(c, tier, solved, undos, ms);
    }

    private static SolveRecord ago(int days, String tier, boolean solved, long ms) {
        Calendar c = Calendar.getInstance(DailyChallengeDate.TIME_ZONE);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return record(c, tier, solved, 0, ms);
    }

    private static void previous(DailyCalendarActivity calendar) {
        find(calendar.getWindow().getDecorView(), "‹").performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView in tree order whose text equals the
        // string, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Each card as "value" or, for the streak, "value label".
    private static List<String> stats(DailyCalendarActivity calendar) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < calendar.statsLayout.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) calendar.statsLayout.getChildAt(i);
            String value = ((TextView) card.getChildAt(0)).getText().toString();
            // The first two cards give only their value; later cards, such as the streak, add
            // their label from child 1.
            cards.add(i < 2 ? value : value + " " + ((TextView) card.getChildAt(1)).getText());
        }
        return cards;
    }

    private static List<FrameLayout> dayCells(DailyCalendarActivity calendar) {
        List<FrameLayout> cells = new ArrayList<>();
        for (int i = 0; i < calendar.dayGrid.getChildCount(); i++) {
            View child = calendar.dayGrid.getChildAt(i);
            // Header labels are TextViews and blank leading cells have no children, so only day
            // cells pass, in day order.
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildCount() > 0) cells.add((FrameLayout) child);
        }
        return cells;
    }

    // The marker of each day: its symbol, or the dot the legend names by its colour.
    private static List<String> markers(DailyCalendarActivity calendar, int... days) {
        List<String> markers = new ArrayList<>();
        for (int day : days) {
            // Day d is cell d - 1, and child 1 of a cell is its marker: either a symbol in a
            // TextView or a coloured dot.
            View marker = dayCells(calendar).get(day - 1).getChildAt(1);
            if (marker instanceof TextView) {
                markers.add(((TextView) marker).getText().toString());
            } else {
                int color = ((GradientDrawable) marker.getBackground()).getColor().getDefaultColor();
                // A dot of rgb(112, 112, 112) reads as started, and any other dot as not played.
                markers.add(color == android.graphics.Color.rgb(112, 112, 112) ? "started" : "not played");
            }
        }
        return markers;
    }
}
