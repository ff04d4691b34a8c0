/**
 * Counts laps of a runner over three gates stored as x,y pairs in points. check moves to the next
 * gate once the position is within RADIUS of it on both axes, and reaching gate 0 ends a lap.
 */
public class LapTracker {
    private static final int RADIUS = 1000;

    private int[] points;
    private int remaining, lapCount, next;

    public LapTracker(int[] points, int laps) {
        this.points = points;
        remaining = laps;
        lapCount = laps;
        next = 1;  // points 0,1,2 repeat; start at 1 (first gate after finish line)
    }

    public boolean isDone() { return remaining == 0; }

    public void check(int x, int y) {
        if(Math.abs(x - points[2 * next]) >= RADIUS || Math.abs(y - points[2 * next + 1]) >= RADIUS) return;
        if(next == 0) remaining--;
        next++;
        if(next > 2) next = 0;
    }

    public int getLapNumber() { return Math.min(lapCount - remaining + 1, lapCount); }
    public int getLapCount() { return lapCount; }
}
