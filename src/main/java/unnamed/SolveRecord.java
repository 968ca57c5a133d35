package unnamed;

/**
 * One played daily challenge, as stored by SolveRepository.
 */
public class SolveRecord {
    public String dateKey;
    public String tierKey;
    public boolean solved;
    public int undoCount;
    public long durationMs;

    /**
     * The board the moves were made on.
     */
    public int width;
    public int height;

    /**
     * The opened cells in play order, each {x, y}.
     */
    public int[][] moves = new int[0][];
}
