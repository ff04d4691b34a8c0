import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 4 and 5: a single-player race to the finish, and pause, restart and cockpit view. */
public class RaceJobTest {

    private Object level;

    /** From the title menu: play, first level. */
    @Before
    public void startLevelOne() throws Exception {
        GameHarness.start();
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScreen(0, 5000);
        level = GameHarness.slot(0);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the countdown", 5000, () -> ((Long) GameHarness.get(level, "countdown")) < 0);
    }

    private boolean flag(String name) throws Exception {
        return (Boolean) GameHarness.get(level, name);
    }

    /**
     * Level 1's loop, clockwise from the start: the middle of each straight cell and the inner
     * side of each corner cell, whose outer side a diagonal wall cuts off.
     */
    static final int[] LOOP = {12288, 4096, 15484, 4996, 16384, 8192, 15484, 11388, 12288, 12288,
        8192, 12288, 4996, 11388, 4096, 8192, 4996, 4996, 8192, 4096};

    /**
     * Drives round level 1's loop with the throttle and brake keys until the race is complete,
     * backing up with the wheels turned the other way when the next corner lies behind the car.
     */
    static void driveToFinish(Object screen, String tracker, int throttle, int brake) throws Exception {
        Object progress = GameHarness.get(screen, tracker);
        int steering = 0, pedal = 0, corner = 0;
        long reverseUntil = 0;
        long end = System.currentTimeMillis() + 60000;
        while (!(Boolean) GameHarness.call(progress, "isComplete")) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no finish; next gate " + GameHarness.get(progress, "nextGate"));
            Object car = GameHarness.call(GameHarness.get("World.playerCar"), "getTransform");
            long dx = LOOP[corner] - (Integer) GameHarness.get(car, "m03");
            long dz = LOOP[corner + 1] - (Integer) GameHarness.get(car, "m23");
            if (Math.abs(dx) < 1500 && Math.abs(dz) < 1500)
                corner = (corner + 2) % LOOP.length;
            int forwardX = (Integer) GameHarness.get(car, "m02"), forwardZ = (Integer) GameHarness.get(car, "m22");
            // Once the corner is behind, the car backs up for at least 700 ms.
            if (dx * forwardX + dz * forwardZ < 0 && System.currentTimeMillis() > reverseUntil)
                reverseUntil = System.currentTimeMillis() + 700;
            boolean behind = System.currentTimeMillis() < reverseUntil;
            // The car's left is its +x axis: (m22, -m02) in the ground plane.
            boolean left = dx * forwardZ - dz * forwardX > 0;
            steering = hold(steering, left != behind ? GameHarness.LEFT : GameHarness.RIGHT);
            pedal = hold(pedal, behind ? brake : throttle);
            Thread.sleep(3);
        }
        GameHarness.up(steering);
        GameHarness.up(pedal);
    }

    private static int hold(int held, int key) {
        if (key != held) {
            if (held != 0)
                GameHarness.up(held);
            GameHarness.down(key);
        }
        return key;
    }

    @Test
    public void raceToTheFinishStoresTheBestTimeAndOpensTheNextLevel() throws Exception {
        assertEquals(1, GameHarness.call(GameHarness.get(level, "progress"), "getTotalCount"));
        driveToFinish(level, "progress", GameHarness.DOWN, GameHarness.UP);
        long time = (Long) GameHarness.get(level, "elapsedTime");
        assertTrue(time > 0);
        GameHarness.waitFor("the replay", 10000, () -> (Integer) GameHarness.get(level, "phase") == 1);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen(0, 5000);
        assertEquals(time, ((long[]) GameHarness.get("GameData.bestTimes"))[0]);
        assertEquals("level 2 unlocked and started", 1, GameHarness.get("GameData.selectedLevel"));
        assertEquals((short) 1, GameHarness.get("GameData.level"));
        Thread.sleep(1000);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(1, 5000);
    }

    @Test
    public void pauseResumeRestartAndCockpitView() throws Exception {
        GameHarness.press(GameHarness.KEY_1);
        assertTrue("cockpit view", flag("cockpitView"));
        Thread.sleep(1000);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertTrue(flag("paused"));
        long time = (Long) GameHarness.get(level, "elapsedTime");
        Thread.sleep(1000);
        assertEquals("the clock stops while paused", time, GameHarness.get(level, "elapsedTime"));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertFalse(flag("paused"));
        Thread.sleep(1000);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        Thread.sleep(1000);
        Object progress = GameHarness.get(level, "progress");
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(0, 5000);
        assertNotSame("the race was built again", progress, GameHarness.get(level, "progress"));
        assertTrue(flag("waitingStart"));
        assertFalse(flag("paused"));
        Thread.sleep(1000);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(1, 5000);
    }
}
