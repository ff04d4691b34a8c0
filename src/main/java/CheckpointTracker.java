/**
 * This class tracks the gates and counters for the level progress.
 */
public class CheckpointTracker {
    
    /** Half size of the square around a gate that counts as passing it. */
    private final static int GATE_RADIUS = 1000;
    
    /** Checkpoint positions. */
    private int[] gates;
    
    /** Remaining laps. */
    private int remaining;
    
    /** Total laps. */
    private int total;
    
    /** Next gate to pass.  */
    private int nextGate;
    
    /** Starts tracking over the given gate positions and lap count. */
    public CheckpointTracker(int[] allCheckpoints, int before) {
        // The gates array holds flat x,z pairs and is shared, not copied. Only gates 0 to 2 are
        // used. Gate 0 is the lap line, so tracking starts by waiting for gate 1.
        gates = allCheckpoints;
        remaining = before;
        total = before;
        nextGate = 1;
    }
    
    /**
     * Is level complete?
     * @return <code>false/true</code>
     */
    public boolean isComplete( ) { return remaining == 0; }

    /** Checks whether the given position passes the next gate. */
    public void checkGate(int x, int y) {
        // Passing a gate means being inside a square 2000 units wide around it. Gates must be
        // passed in order.
        if(Math.abs(x - gates[ 2*nextGate]) < GATE_RADIUS &&
            Math.abs(y - gates[ 2*nextGate+1 ]) < GATE_RADIUS) {
            if (nextGate == 0) remaining--;
            nextGate++;
            if (nextGate > 2) nextGate = 0;
        }
    }
    /**
     * This is the current lap, counted from 1 and capped at total. For example, with 2 laps and 1
     * remaining it is 2.
     */
    public int getPassedCount( ) { return Math.min(total - remaining + 1, total); }
    public int getTotalCount( ) { return total; }
}
