package unnamed;

public class SessionHolder {

    /**
     * Set by MainActivity.onCreate to the app's GamePrefs.
     */
    public static TierProvider tierProvider;
}
