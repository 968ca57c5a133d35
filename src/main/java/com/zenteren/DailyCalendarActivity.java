/*
 * Builds a full-screen, code-built screen that shows daily challenge statistics and a month
 * calendar of solve results for one tier. onCreate settles the tier, builds the header, month
 * navigation, optional tier selector, stats row, legend and day grid, then fills the stats and the
 * grid. The month buttons shift the shared displayedMonth and then redraw the label and the grid.
 * The tier selector changes the shared tier and redraws both stats and grid. renderStats and
 * renderCalendarGrid clear and rebuild their container on every call, and do nothing until
 * onCreate has assigned that container.
 */
package com.zenteren;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.DailyChallengeDate;
import unnamed.DailyTier;
import unnamed.DateKeyUtil;
import unnamed.FeatureFlags;
import unnamed.SessionHolder;
import unnamed.SolveRecord;
import unnamed.SolveRepository;
import unnamed.TierProvider;
import unnamed.TierSelectorView;

public class DailyCalendarActivity extends Activity {
    /**
     * Zone for the shown month, for "today" when the next-month button is enabled, and for the
     * month built in the grid.
     */
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Only its year and month are read. It starts at the current instant in UTC and is moved one
     * month at a time by the navigation buttons.
     */
    public Calendar displayedMonth;
    public TextView monthLabel;
    public Button nextMonthButton;
    public GridLayout dayGrid;
    public LinearLayout statsLayout;
    /**
     * Selects which records the grid looks up and which records the stats count; the tier selector
     * replaces it.
     */
    public DailyTier tier;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TimeZone dailyZone = DailyChallengeDate.TIME_ZONE;
        displayedMonth = Calendar.getInstance(UTC);
        boolean tiersEnabled = FeatureFlags.isTierSelectionEnabled();
        // With tier selection off, the intent extra is ignored and HARD is used; with it on, the
        // "DAILY_TIER" extra is parsed.
        tier = tiersEnabled ? DailyTier.fromKey(getIntent().getStringExtra("DAILY_TIER")) : DailyTier.HARD;
        // An UNSET extra falls back to the session provider's saved tier, and to HARD when there
        // is no provider or it also reports UNSET.
        if (tiersEnabled && tier == DailyTier.UNSET) {
            TierProvider provider = SessionHolder.tierProvider;
            DailyTier saved = provider == null ? DailyTier.UNSET : provider.getTier();
            tier = saved == DailyTier.UNSET ? DailyTier.HARD : saved;
        } else if (tier == DailyTier.UNSET) {
            tier = DailyTier.HARD;
        }

        // The whole column sits in a ScrollView so the grid and tip stay reachable on short
        // screens.
        ScrollView root = new ScrollView(this);
        root.setBackgroundColor(Color.rgb(238, 238, 238));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.addView(content);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBaselineAligned(false);
        content.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(this);
        title.setText(getString(R.string.dailyStatsTitle));
        title.setTextColor(Color.rgb(33, 150, 243));
        title.setTextSize(28);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Zero width with weight 1 gives the title all the space left beside the fixed 40dp close
        // button.
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button close = new Button(this);
        close.setText("✕");
        close.setContentDescription(getString(R.string.close));
        close.setAllCaps(false);
        close.setTextSize(16);
        close.setPadding(0,0,0,0);
        close.setBackground(roundedBackground(Color.WHITE, Color.rgb(180, 180, 180), dp(1), dp(6)));
        close.setOnClickListener(v -> finish());
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(dp(40), dp(40));
        closeLp.setMargins(dp(8), 0, 0, 0);
        header.addView(close, closeLp);

        LinearLayout monthNav = new LinearLayout(this);
        monthNav.setOrientation(LinearLayout.HORIZONTAL);
        monthNav.setGravity(Gravity.CENTER_VERTICAL);
        monthNav.setBaselineAligned(false);
        LinearLayout.LayoutParams navLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        navLp.topMargin = dp(8);
        content.addView(monthNav, navLp);

        Button previous = makeNavButton("‹");
        previous.setContentDescription(getString(R.string.previousMonth));
        // The month is shifted first so updateNavState shows the new label and button state before
        // the grid is rebuilt for that month.
        previous.setOnClickListener(v -> {
            displayedMonth.add(Calendar.MONTH, -1);
            updateNavState();
            renderCalendarGrid();
        });
        monthNav.addView(previous, new LinearLayout.LayoutParams(dp(36), dp(36)));

        monthLabel = new TextView(this);
        // The formatter gets the Calendar's zone so the first label names the same month the
        // Calendar holds; updateNavState later rewrites this text.
        SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
        monthFormat.setTimeZone(displayedMonth.getTimeZone());
        monthLabel.setText(monthFormat.format(displayedMonth.getTime()));
        monthLabel.setTextColor(Color.BLACK);
        monthLabel.setTextSize(17);
        monthLabel.setGravity(Gravity.CENTER);
        monthNav.addView(monthLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        nextMonthButton = makeNavButton("›");
        nextMonthButton.setContentDescription(getString(R.string.nextMonth));
        nextMonthButton.setOnClickListener(v -> {
            displayedMonth.add(Calendar.MONTH, 1);
            updateNavState();
            renderCalendarGrid();
        });
        monthNav.addView(nextMonthButton, new LinearLayout.LayoutParams(dp(36), dp(36)));
        // Called only after nextMonthButton is assigned, because updateNavState returns early
        // while it is null.
        updateNavState();

        View rule = new View(this);
        rule.setBackgroundColor(Color.rgb(33, 150, 243));
        LinearLayout.LayoutParams ruleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
        ruleLp.setMargins(0, dp(12), 0, dp(12));
        content.addView(rule, ruleLp);

        if (FeatureFlags.isTierSelectionEnabled()) {
            TierSelectorView selector = new TierSelectorView(this);
            selector.setSelectedTier(tier);
            // A tier change redraws the stats and the grid, since both are filtered by tier.
            selector.setListener(selected -> {
                tier = selected;
                renderStats();
                renderCalendarGrid();
            });
            LinearLayout.LayoutParams selectorLp = new LinearLayout.LayoutParams(dp(220), LinearLayout.LayoutParams.WRAP_CONTENT);
            selectorLp.gravity = Gravity.CENTER_HORIZONTAL;
            selectorLp.setMargins(0, 0, 0, dp(12));
            content.addView(selector, selectorLp);
        }

        statsLayout = new LinearLayout(this);
        statsLayout.setOrientation(LinearLayout.HORIZONTAL);
        statsLayout.setBaselineAligned(false);
        statsLayout.setPadding(0, 0, 0, dp(12));
        content.addView(statsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Runs after statsLayout is assigned; earlier calls would hit its null guard and draw
        // nothing.
        renderStats();

        LinearLayout legend = new LinearLayout(this);
        legend.setOrientation(LinearLayout.HORIZONTAL);
        legend.setGravity(Gravity.CENTER_VERTICAL);
        legend.setPadding(0, 0, 0, dp(12));
        content.addView(legend);
        // Entries match the grid's markers: flame for solved with no undos, check for solved with
        // undos, a dark dot for a record that is not solved, and a light dot for no record.
        addLegendItem(legend, "🔥", getString(R.string.dailyCalendarSolvedClean), Color.rgb(200, 200, 200));
        addLegendItem(legend, "✅", getString(R.string.dailyCalendarSolvedUndo), Color.rgb(200, 200, 200));
        addLegendItem(legend, null, getString(R.string.dailyCalendarStarted), Color.rgb(112, 112, 112));
        addLegendItem(legend, null, getString(R.string.dailyCalendarNotPlayed), Color.rgb(200, 200, 200));

        dayGrid = new GridLayout(this);
        dayGrid.setColumnCount(7);
        dayGrid.setPadding(0, dp(4), 0, 0);
        content.addView(dayGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Runs after dayGrid is assigned, so the first render is not skipped by its null guard.
        renderCalendarGrid();

        TextView tip = new TextView(this);
        tip.setText(R.string.dailyCalendarReplayTip);
        tip.setTextColor(Color.rgb(70, 70, 70));
        tip.setTextSize(13);
        tip.setPadding(0, dp(8), 0, 0);
        content.addView(tip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * Refreshes the month label and disables "next" once the shown month is the current UTC month
     * or later; the previous button is never limited.
     */
    public final void updateNavState() {
        if (nextMonthButton == null) return;
        monthLabel.setText(android.text.format.DateFormat.format("LLLL yyyy", displayedMonth));
        Calendar today = Calendar.getInstance(UTC);
        // Year is compared first, then month. For example, with today in month index 4 of a year,
        // showing index 4 of that year disables "next", while showing index 3 enables it.
        boolean atLatest = displayedMonth.get(Calendar.YEAR) > today.get(Calendar.YEAR)
                || (displayedMonth.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && displayedMonth.get(Calendar.MONTH) >= today.get(Calendar.MONTH));
        nextMonthButton.setEnabled(!atLatest);
        // Dimming shows the disabled state, which the plain rounded background would not show.
        nextMonthButton.setAlpha(atLatest ? 0.45f : 1f);
    }

    public final Button makeNavButton(String label) {
        Button b = new Button(this);
        b.setText(label);
        b.setAllCaps(false);
        b.setTextSize(20);
        b.setPadding(0,0,0,0);
        b.setBackground(roundedBackground(Color.WHITE, Color.rgb(180, 180, 180), dp(1), dp(6)));
        return b;
    }

    /**
     * Rebuilds the grid as one row of seven weekday headers, then blank cells up to the first
     * weekday, then one cell per day, so GridLayout's seven columns wrap the days into weeks.
     */
    public final void renderCalendarGrid() {
        if (dayGrid == null) return;
        dayGrid.removeAllViews();
        // getShortWeekdays is indexed by Calendar constants, Sunday = 1 through Saturday = 7, so
        // the entries are picked out and reordered to put Monday first.
        String[] symbols = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        String[] days = new String[] {
                symbols[Calendar.MONDAY],symbols[Calendar.TUESDAY],symbols[Calendar.WEDNESDAY],symbols[Calendar.THURSDAY],
                symbols[Calendar.FRIDAY],symbols[Calendar.SATURDAY],symbols[Calendar.SUNDAY] };
        for (String day : days) {
            TextView t = new TextView(this);
            t.setText(day);
            t.setGravity(Gravity.CENTER);
            t.setTextColor(Color.rgb(70, 70, 70));
            t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setTextSize(12);
            t.setLayoutParams(dayCellParams());
            dayGrid.addView(t);
        }

        int month = displayedMonth.get(Calendar.MONTH);
        int year = displayedMonth.get(Calendar.YEAR);
        Calendar monthCal = Calendar.getInstance(UTC);
        // clear() removes the current time fields so the Calendar holds exactly the first of the
        // month at midnight UTC.
        monthCal.clear();
        monthCal.set(year, month, 1, 0, 0, 0);
        // Weeks start on Monday.
        int leading = monthCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 6 : monthCal.get(Calendar.DAY_OF_WEEK) - 2;
        // The real length of this month, from 28 to 31 days, so February in a leap year gets 29
        // cells.
        int maxDay = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i=0;i<leading;i++) {
            View empty = new FrameLayout(this);
            empty.setMinimumHeight(dp(42));
            empty.setLayoutParams(dayCellParams());
            dayGrid.addView(empty);
        }
        for (int day=1; day<=maxDay; day++) {
            // Calendar months are zero-based, so month + 1 passes 1 to 12 here.
            DailyChallengeDate challenge = DailyChallengeDate.of(year, month + 1, day, tier);
            // One repository lookup per day for the current tier, so each render does 28 to 31
            // lookups.
            SolveRecord record = SolveRepository.getRecord(this, challenge.dateKey, tier);
            FrameLayout cell = new FrameLayout(this);
            cell.setMinimumHeight(dp(46));
            cell.setBackground(roundedBackground(Color.rgb(245, 245, 245), Color.rgb(140, 140, 140), dp(1), dp(5)));
            cell.setLayoutParams(dayCellParams());
            cell.setClickable(true);
            // Each cell keeps its own challenge; the record is read again when the cell is
            // clicked.
            cell.setOnClickListener(new dayClickListener(challenge));

            TextView number = new TextView(this);
            number.setText(Integer.toString(day));
            number.setTextColor(Color.BLACK);
            number.setTextSize(13);
            number.setTypeface(Typeface.DEFAULT_BOLD);
            FrameLayout.LayoutParams numberLp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
            numberLp.setMargins(dp(6), dp(3), 0, 0);
            cell.addView(number, numberLp);

            View marker;
            // A solved record gets a large emoji, flame when undoCount is 0 and check otherwise.
            // An unsolved record gets a dark dot, and a missing record a light dot.
            if (record != null && record.solved) {
                marker = makeMarker(record.undoCount == 0 ? "🔥" : "✅", Color.rgb(200, 200, 200), dp(24), true);
            } else if (record != null) {
                marker = makeMarker(null, Color.rgb(112, 112, 112), dp(16), false);
            } else {
                marker = makeMarker(null, Color.rgb(200, 200, 200), dp(16), false);
            }
            // The marker box is pinned to the cell's bottom-right corner; dots keep their own 16dp
            // minimum size inside it.
            FrameLayout.LayoutParams markerLp = new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.BOTTOM | Gravity.RIGHT);
            markerLp.setMargins(0, 0, dp(4), dp(4));
            cell.addView(marker, markerLp);
            dayGrid.addView(cell);
        }
    }

    /**
     * Fills three cards: solve rate and average solve time for records of the selected tier, and
     * day streaks counted over solved records of every tier.
     */
    public final void renderStats() {
        if (statsLayout == null) return;
        statsLayout.removeAllViews();
        List<SolveRecord> records = SolveRepository.getRecords(this);
        // Any tier other than EASY, UNSET included, is counted as HARD.
        DailyTier selectedTier = tier == DailyTier.EASY ? DailyTier.EASY : DailyTier.HARD;
        int solved = 0, total = 0; long durations = 0;
        for (SolveRecord r : records) {
            if (r == null) continue;
            // The record's tierKey is matched to EASY's key ignoring case; a null or other key
            // counts as HARD.
            DailyTier recordTier = DailyTier.EASY.getKey().equalsIgnoreCase(r.tierKey) ? DailyTier.EASY : DailyTier.HARD;
            if (recordTier != selectedTier) continue;
            total++;
            if (r.solved) { solved++; durations += r.durationMs; }
        }
        // A rounded percentage, or "-" when there are no records. For example, 3 solved of 4 gives
        // "75%".
        String rate = total == 0 ? "-" : Math.round(solved * 100f / total) + "%";
        String avg = "-";
        if (solved != 0) {
            // Integer division drops the remainder. For example, 250000 ms over 2 solves gives 125
            // s, which shows as "2m 5s", while 45 s shows as "45s".
            long avgSeconds = durations / solved / 1000;
            long min = avgSeconds / 60;
            long sec = avgSeconds % 60;
            avg = min > 0 ? min + "m " + sec + "s" : sec + "s";
        }
        // Today's key comes from the HARD challenge; it is used only as a day number for the
        // streak.
        String todayDate = DailyChallengeDate.today(DailyTier.HARD).dateKey;
        java.util.HashSet<Long> dates = new java.util.HashSet<>();
        // Keys that DateKeyUtil cannot convert come back as Long.MIN_VALUE and are left out, so
        // they never form part of a streak.
        for (SolveRecord r : records) if (r != null && r.solved) { long key = DateKeyUtil.toDayNumber(r.dateKey); if (key != Long.MIN_VALUE) dates.add(key); }
        long today = DateKeyUtil.toDayNumber(todayDate);
        int streak = 0;
        if (today != Long.MIN_VALUE) {
            // The count starts at yesterday if today is not solved yet, so an open day does not
            // break the streak. For example, solves on today-1, today-2 and today-4 give a streak
            // of 2.
            long cursor = dates.contains(today) ? today : today - 1;
            while (dates.contains(cursor)) { streak++; cursor--; }
        }
        int best = 0;
        // Runs are measured only from their first day (no key - 1), so each run is walked once.
        // For example, days {10, 11, 12, 20} give runs of 3 and 1, so best is 3.
        for (long key : dates) if (!dates.contains(key - 1)) {
            int len = 1;
            while (dates.contains(key + len)) len++;
            best = Math.max(best, len);
        }
        addStatCard(statsLayout, getString(R.string.dailySolveRate), rate);
        addStatCard(statsLayout, getString(R.string.dailyAverageTime), avg);
        // The best run is filled into the label's format text, and the current streak is the large
        // value.
        addStatCard(statsLayout, getString(R.string.dailyStreakStat, best), String.valueOf(streak));
    }

    /**
     * Cards have zero width and weight 1, so the three of them share the row equally; MATCH_PARENT
     * height makes them all as tall as the tallest one.
     */
    public final void addStatCard(LinearLayout parent, String label, String value) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(10), dp(8), dp(10), dp(8));
        card.setBackground(roundedBackground(Color.WHITE, Color.rgb(170, 170, 170), dp(1), dp(6)));
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        cardLp.setMargins(dp(2), 0, dp(2), 0);
        parent.addView(card, cardLp);

        TextView valueView = new TextView(this);
        valueView.setText(value);
        valueView.setTextColor(Color.rgb(33, 150, 243));
        valueView.setTextSize(36);
        valueView.setTypeface(Typeface.DEFAULT_BOLD);
        valueView.setGravity(Gravity.CENTER);
        card.addView(valueView);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextColor(Color.rgb(70, 70, 70));
        labelView.setTextSize(12);
        labelView.setGravity(Gravity.CENTER);
        card.addView(labelView);
    }

    public final void addLegendItem(LinearLayout parent, String symbol, String text, int color) {
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dp(2), dp(2), dp(2), dp(2));
        // Equal weights split the legend row into four equal columns; labels may wrap onto more
        // lines.
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        parent.addView(item, itemLp);

        item.addView(makeMarker(symbol, color, dp(14), false), new LinearLayout.LayoutParams(dp(14), dp(14)));
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setTextSize(10);
        label.setSingleLine(false);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelLp.setMargins(dp(4), 0, 0, 0);
        item.addView(label, labelLp);
    }

    /**
     * Returns a new params object each call because every grid child needs its own. Zero width
     * with column weight 1 makes all seven columns divide the grid width equally.
     */
    public final GridLayout.LayoutParams dayCellParams() {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = 0;
        lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
        lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        lp.setMargins(dp(2), dp(2), dp(2), dp(2));
        return lp;
    }

    /**
     * Opens a replay only for a day whose record is solved. The record is fetched at click time
     * with the current tier, and playback is stopped when the dialog is dismissed.
     */
    private class dayClickListener implements View.OnClickListener {
        private final DailyChallengeDate challenge;
        dayClickListener(DailyChallengeDate challenge) { this.challenge = challenge; }
        @Override public void onClick(View v) {
            SolveRecord selected = SolveRepository.getRecord(DailyCalendarActivity.this, challenge.dateKey, tier);
            if (selected == null || !selected.solved) return;
            DailyReplayDialog replay = new DailyReplayDialog(DailyCalendarActivity.this, challenge.dateKey, tier);
            replay.setOnDismissListener(dialog -> replay.stopPlayback());
            replay.show();
        }
    }

    /**
     * With a symbol, returns a centered text view where color and size are ignored and big picks
     * 18sp over 12sp; without one, returns an oval of the given color with the given minimum size.
     */
    public final View makeMarker(String symbol, int color, int size, boolean big) {
        if (symbol != null) {
            TextView tv = new TextView(this);
            tv.setText(symbol);
            tv.setTextSize(big ? 18 : 12);
            tv.setGravity(Gravity.CENTER);
            tv.setIncludeFontPadding(false);
            return tv;
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        View marker = new View(this);
        marker.setBackground(circle);
        marker.setMinimumWidth(size);
        marker.setMinimumHeight(size);
        return marker;
    }

    /**
     * Builds a new drawable on each call; radius and stroke width are in pixels, so callers pass
     * dp() values.
     */
    public static GradientDrawable roundedBackground(int fill, int stroke, int strokeWidth, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(fill);
        background.setCornerRadius(radius);
        background.setStroke(strokeWidth, stroke);
        return background;
    }

    /**
     * Scales by screen density and rounds by adding 0.5 before truncating. For example, at density
     * 1.5 the value 1 gives 2 pixels and 46 gives 69.
     */
    public final int dp(int value) { return (int)(value * getResources().getDisplayMetrics().density + 0.5f); }
}
