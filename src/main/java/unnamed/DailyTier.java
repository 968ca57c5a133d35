package unnamed;

/**
 * The two levels of the daily challenge. UNSET stands for "no tier given"; callers pick a tier
 * for it.
 */
public enum DailyTier {
    EASY("easy", "Easy"),
    HARD("hard", "Hard"),
    UNSET("unset", "");

    private final String key;
    private final String name;

    DailyTier(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * Case-insensitive, like the calendar's own key comparison. Null or an unknown key gives
     * UNSET.
     */
    public static DailyTier fromKey(String key) {
        for (DailyTier tier : values()) {
            if (tier.key.equalsIgnoreCase(key)) return tier;
        }
        return UNSET;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
