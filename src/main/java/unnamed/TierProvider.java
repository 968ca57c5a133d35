package unnamed;

/**
 * Gives the saved daily tier, UNSET when none is saved.
 */
public interface TierProvider {
    DailyTier getTier();
}
