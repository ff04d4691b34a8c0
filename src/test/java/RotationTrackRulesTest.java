import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The drive's recording for the replay and the ghost (RotationTrack): keyframes, spacing, end of track. */
public class RotationTrackRulesTest {

    /** A turn of deg degrees about y (row-major 3x3) and a translation, as the track takes it. */
    static float[] pose(double deg, float x, float y, float z) {
        float c = (float) Math.cos(Math.toRadians(deg)), s = (float) Math.sin(Math.toRadians(deg));
        return new float[] {c, 0, s, 0, 1, 0, -s, 0, c, x, y, z};
    }

    static void assertPose(float[] expected, float[] actual) {
        float[] head = new float[12];
        System.arraycopy(actual, 0, head, 0, 12);
        assertArrayEquals(expected, head, 1e-3f);
    }

    /** Frames at 250 (90 deg), 500 (150 deg, a negative trace) and 750 (270 deg, the sign flips). */
    static RotationTrack recorded() {
        RotationTrack t = new RotationTrack(250, 300000);
        t.setFromMatrix(pose(0, 0, 0, 0));
        t.appendFrame(pose(90, 100, 0, 0), 250);
        t.appendFrame(pose(300, 999, 999, 999), 400); // under 250 ms after the last frame: dropped
        t.appendFrame(pose(150, 200, 0, 400), 500);
        t.appendFrame(pose(270, 200, 40, 800), 750);
        return t;
    }

    /** Replays key poses at their times, interpolates between them along the shorter arc, then marks the end. */
    static void assertReplays(RotationTrack t) {
        float[] m = new float[16];
        assertPose(pose(45, 50, 0, 0), t.sample(m, 125));
        assertPose(pose(90, 100, 0, 0), t.sample(m, 250));
        assertPose(pose(120, 150, 0, 200), t.sample(m, 375));
        assertPose(pose(150, 200, 0, 400), t.sample(m, 500));
        assertPose(pose(210, 200, 20, 600), t.sample(m, 625));
        assertPose(pose(270, 200, 40, 800), t.sample(m, 750));
        assertEquals(-10000f, t.sample(m, 751)[10], 0);
    }

    @Test
    public void recordingReplaysAfterRewind() {
        RotationTrack t = recorded();
        t.rewind();
        assertReplays(t);
        t.rewind();
        assertReplays(t);
    }

    @Test
    public void recordedBytesReplayOnAnotherTrack() {
        RotationTrack ghost = new RotationTrack(1000, 300000);
        ghost.setPlaybackData(recorded().getRecordedData());
        ghost.setFromMatrix(pose(0, 0, 0, 0));
        assertNull(ghost.getRecordedData());
        assertReplays(ghost);
        ghost.setPlaybackData(recorded().getRecordedData()); // the next ghost starts from the start pose
        assertReplays(ghost);
    }

    /** Played before any rewind and recorded on while playing, the stored keys stay. */
    @Test
    public void recordingPlaysWhileItGoesOn() {
        RotationTrack t = recorded();
        float[] m = new float[16];
        assertPose(pose(45, 50, 0, 0), t.sample(m, 125));
        t.appendFrame(pose(270, 200, 40, 800), 1000);
        assertPose(pose(120, 150, 0, 200), t.sample(m, 375));
    }

    /** One sample far past the current key reads all the frames in between. */
    @Test
    public void sampleSkipsManyFramesAtOnce() {
        RotationTrack t = new RotationTrack(1, 1000000);
        t.setFromMatrix(pose(0, 0, 0, 0));
        for (int i = 1; i <= 200000; i++)
            t.appendFrame(pose(0, i, 0, 0), i);
        t.rewind();
        assertPose(pose(0, 200000, 0, 0), t.sample(new float[16], 200000));
    }

    /** recordAt writes its frame however close to the last one, then nothing more is recorded. */
    @Test
    public void recordAtForcesLastFrameAndClosesTrack() {
        RotationTrack t = recorded();
        t.recordAt(pose(0, 0, 0, 0), 760);
        t.appendFrame(pose(0, 0, 0, 0), 2000);
        assertEquals(4 * 36, t.getRecordedData().length);
        t.rewind();
        float[] m = new float[16];
        assertPose(pose(0, 0, 0, 0), t.sample(m, 760));
        assertEquals(-10000f, t.sample(m, 761)[10], 0);
    }
}
