package unnamed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateKeyUtil {

    /**
     * Days since 1970-01-01 of a "yyyy-MM-dd" key, so consecutive days differ by one.
     * Long.MIN_VALUE when the key is null or not a real date.
     */
    public static long toDayNumber(String dateKey) {
        if (dateKey == null) return Long.MIN_VALUE;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(DailyChallengeDate.TIME_ZONE);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(dateKey, position);
        if (date == null || position.getIndex() != dateKey.length()) return Long.MIN_VALUE;
        return Math.floorDiv(date.getTime(), 24L * 60 * 60 * 1000);
    }
}
