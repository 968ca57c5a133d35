package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The daily solve records: one JSON array of SolveRecord in the app's private files. Nothing in
 * this version writes it.
 */
public class SolveRepository {
    public static final String FILE_NAME = "daily_solves.json";

    /**
     * Empty when nothing is stored.
     */
    public static List<SolveRecord> getRecords(Context context) {
        try (Reader reader = new InputStreamReader(context.openFileInput(FILE_NAME), StandardCharsets.UTF_8)) {
            SolveRecord[] records = new Gson().fromJson(reader, SolveRecord[].class);
            return records == null ? Collections.emptyList() : Arrays.asList(records);
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    /**
     * The record of that day and tier, or null. As in the calendar's stats, a tierKey other than
     * EASY counts as HARD.
     */
    public static SolveRecord getRecord(Context context, String dateKey, DailyTier tier) {
        boolean easy = tier == DailyTier.EASY;
        for (SolveRecord record : getRecords(context)) {
            if (record != null && dateKey.equals(record.dateKey)
                    && easy == DailyTier.EASY.getKey().equalsIgnoreCase(record.tierKey)) {
                return record;
            }
        }
        return null;
    }
}
