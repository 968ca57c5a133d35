/*
 * Shows a recorded daily solve as a grid whose cells fill in one recorded move at a time. The
 * constructor loads the record for the date key and tier, then builds the grid, the step label and
 * a close button. onStart schedules nextStep on a main-thread Handler; each run opens one cell,
 * advances step, refreshes the label and schedules itself again while moves remain. stopPlayback
 * removes the pending run and keeps step, so a later onStart continues from the same move.
 */
package com.zenteren;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DailyTier;
import unnamed.SolveRecord;
import unnamed.SolveRepository;

/**
 * Plays a daily record back on a small board: every step opens the next recorded move and shows
 * its number in the cell.
 */
public class DailyReplayDialog extends Dialog {
    public static final long STEP_MS = 400;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SolveRecord record;
    final TextView[] cells;
    final TextView stepLabel;
    private int step;

    private final Runnable nextStep = new Runnable() {
        @Override public void run() {
            int[] move = record.moves[step];
            // Each move is a column and row pair indexed row by row; with width 8, move {3, 2}
            // paints cell 2 * 8 + 3 = 19.
            TextView cell = cells[move[1] * record.width + move[0]];
            cell.setBackgroundColor(Color.WHITE);
            cell.setText(Integer.toString(step + 1));
            step++;
            showStep();
            if (step < record.moves.length) handler.postDelayed(this, STEP_MS);
        }
    };

    public DailyReplayDialog(Context context, String dateKey, DailyTier tier) {
        super(context);
        record = SolveRepository.getRecord(context, dateKey, tier);
        setTitle(context.getString(R.string.dailyReplayTitle, dateKey, tier.getName()));
        float density = context.getResources().getDisplayMetrics().density;
        // 22 dp rounded to pixels; at density 2.0 that is 44 pixels.
        int cellSize = (int) (22 * density + 0.5f);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(cellSize / 2, cellSize / 2, cellSize / 2, cellSize / 2);

        GridLayout grid = new GridLayout(context);
        // The column count equals the record width, so the cells wrap row by row and match the
        // index nextStep computes.
        grid.setColumnCount(record.width);
        cells = new TextView[record.width * record.height];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new TextView(context);
            cells[i].setBackgroundColor(Color.rgb(180, 180, 180));
            cells[i].setTextSize(10);
            cells[i].setGravity(Gravity.CENTER);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cellSize;
            lp.height = cellSize;
            lp.setMargins(1, 1, 1, 1);
            grid.addView(cells[i], lp);
        }
        content.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        stepLabel = new TextView(context);
        stepLabel.setPadding(0, cellSize / 2, 0, 0);
        content.addView(stepLabel);
        showStep();

        Button close = new Button(context);
        close.setText(R.string.close);
        close.setOnClickListener(v -> dismiss());
        content.addView(close);
        setContentView(content);
    }

    @Override protected void onStart() {
        super.onStart();
        // A record with no moves never schedules a step, and the label stays at zero of zero.
        if (step < record.moves.length) handler.postDelayed(nextStep, STEP_MS);
    }

    public void stopPlayback() {
        handler.removeCallbacks(nextStep);
    }

    private void showStep() {
        // step counts the moves already shown, so the label reads zero before the first move and
        // the full count after the last.
        stepLabel.setText(getContext().getString(R.string.dailyReplayStep, step, record.moves.length));
    }
}
