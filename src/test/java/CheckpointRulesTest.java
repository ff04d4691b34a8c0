import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Gate and lap counting of the single-player race (CheckpointTracker) and the ghost race (LapTracker). */
public class CheckpointRulesTest {

    /** Gates 0, 1, 2 as x,z pairs, and a fourth pair that must never count. */
    static final int[] GATES = {0, 0, 8192, 0, 8192, 8192, 0, 8192};

    interface Lap {
        void pass(int x, int z);
        /** "lap/total", then "done" once complete. */
        String state();
    }

    static Lap checkpointTracker(int laps) {
        final CheckpointTracker t = new CheckpointTracker(GATES, laps);
        return new Lap() {
            public void pass(int x, int z) { t.checkGate(x, z); }
            public String state() { return t.getPassedCount() + "/" + t.getTotalCount() + (t.isComplete() ? " done" : ""); }
        };
    }

    static Lap lapTracker(int laps) {
        final LapTracker t = new LapTracker(GATES, laps);
        return new Lap() {
            public void pass(int x, int z) { t.check(x, z); }
            public String state() { return t.getLapNumber() + "/" + t.getLapCount() + (t.isDone() ? " done" : ""); }
        };
    }

    /** Start on gate 0; gates count only in the order 1, 2, 0; gate 0 ends a lap; the lap shown stops at the total. */
    static void drive(Lap lap) {
        lap.pass(0, 0);              // the start line before gate 1: no lap
        lap.pass(8192, 8192);        // gate 2 out of order
        lap.pass(0, 8192);           // the fourth pair is no gate
        lap.pass(8192, 0);
        lap.pass(0, 0);              // gate 0 out of order (gate 2 is next)
        lap.pass(8192, 8192);
        assertEquals("1/2", lap.state());
        lap.pass(0, 0);
        assertEquals("2/2", lap.state());
        lap.pass(8192, 0);
        lap.pass(8192, 8192);
        assertEquals("2/2", lap.state());
        lap.pass(0, 0);
        assertEquals("2/2 done", lap.state());
    }

    @Test
    public void gatesCountInOrderAndGateZeroEndsEachLap() {
        drive(checkpointTracker(2));
        drive(lapTracker(2));
    }

    /** A gate counts inside the open square of half size 1000 around it. */
    static void window(Lap lap) {
        lap.pass(8192 + 1000, 0);    // on the edge: not passed
        lap.pass(8192, -1000);
        lap.pass(8192, 8192);
        lap.pass(0, 0);
        assertEquals("1/1", lap.state());
        lap.pass(8192 + 999, -999);  // inside, at the corner
        lap.pass(8192 - 999, 8192 + 999);
        lap.pass(-999, 999);
        assertEquals("1/1 done", lap.state());
    }

    @Test
    public void gateWindowIsOpenSquareOfHalfSize1000() {
        window(checkpointTracker(1));
        window(lapTracker(1));
    }
}
