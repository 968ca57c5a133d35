package unnamed;

public class FeatureFlags {

    /**
     * The daily calendar offers both tiers.
     */
    public static boolean isTierSelectionEnabled() {
        return true;
    }
}
