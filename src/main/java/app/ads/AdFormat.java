/*
 * Maps each ad format to a fixed int code and looks formats up by that code.
 */
package app.ads;

public enum AdFormat {
    BANNER(0),
    INTERSTITIAL(1),
    REWARDED(2),
    REWARDED_INTERSTITIAL(3),
    NATIVE(4),
    /**
     * Codes are not contiguous: 5 is unused, so APP_OPEN_AD is 6.
     */
    APP_OPEN_AD(6);
    private final int value;
    AdFormat(int value) { this.value = value; }
    public int getValue() { return value; }

    /**
     * Linear scan over values(); returns null for an unknown code, for example 5.
     */
    public static AdFormat fromValue(int value) {
        for (AdFormat f : values()) if (f.getValue() == value) return f;
        return null;
    }
}
