package players;

import java.util.Locale;

/**
 * Turns a two-letter country code into the country's name.
 */
public class PlayerNameResolver {

    /**
     * Returns the literal "Unknown" for a missing or unrecognised code; callers compare against it.
     */
    public static String resolve(String code) {
        if (code == null || code.length() != 2) {
            return "Unknown";
        }
        String name = new Locale("", code).getDisplayCountry();
        if (name.length() == 0 || name.equalsIgnoreCase(code)) {
            return "Unknown";
        }
        return name;
    }
}
