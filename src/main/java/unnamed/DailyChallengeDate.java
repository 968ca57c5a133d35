package unnamed;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One day's challenge. The day turns at midnight UTC.
 */
public class DailyChallengeDate {
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * "yyyy-MM-dd". It names the day only: both tiers share it, and a record keeps its tier
     * apart in tierKey.
     */
    public final String dateKey;

    private DailyChallengeDate(String dateKey) {
        this.dateKey = dateKey;
    }

    /**
     * month is 1-12.
     */
    public static DailyChallengeDate of(int year, int month, int day, DailyTier tier) {
        return new DailyChallengeDate(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
    }

    public static DailyChallengeDate today(DailyTier tier) {
        Calendar now = Calendar.getInstance(TIME_ZONE);
        return of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), tier);
    }
}
