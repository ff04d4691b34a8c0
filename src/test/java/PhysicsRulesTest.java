import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Figure;

import clip.Character;
import clip.Clip;
import clip.PhysicsWorld;
import clip.PlaneCollision;
import clip.SpatialGrid;
import engine.FigureNode;
import engine.SceneNode;

/** The car physics (clip): the ground holds the car, the throttle drives it, the level's walls keep it on the track. */
public class PhysicsRulesTest {

    /** A car at rest in world on the grid, set up as the race screens do, at (x, y, z) turned by angle (4096 a turn). */
    static Character car(PhysicsWorld world, SpatialGrid grid, int x, int y, int z, int angle) {
        world.setGrid(grid);
        Character car = new Character(0, 0, 0, 0, 0, 0, new FigureNode(new Figure(new byte[0]), 3000), null);
        car.applyTransform(world);
        world.resetBodies();
        car.setPosition(x, y, z, angle);
        return car;
    }

    /** One 50 ms step as the race screens run it; returns the car's transform. */
    static float[] step(Character car, PhysicsWorld world, boolean throttle, boolean left) {
        if (throttle)
            car.accelerate(50);
        if (left)
            car.steerLeft(50);
        car.update(50);
        world.step(50);
        return car.getTransformed(new float[12]);
    }

    static void assertOnGround(float[] m) {
        assertTrue("height " + m[10], m[10] >= 0 && m[10] < 0.5f);
    }

    @Test
    public void carDroppedOnGroundStaysOnItAndDrivesWhereHeaded() {
        PhysicsWorld world = new PhysicsWorld();
        SpatialGrid grid = new SpatialGrid(new SceneNode[1], new int[1],
                new Clip[][] {{new PlaneCollision(-2048, 2048, -2048, 2048, 0)}}, 1, 1, 2);
        Character car = car(world, grid, 0, 50, -1500, 0);
        float[] m = null;
        for (int i = 0; i < 20; i++)
            m = step(car, world, false, false);
        assertOnGround(m);
        for (int i = 0; i < 40; i++)
            assertOnGround(m = step(car, world, true, false));
        assertEquals("straight on", 0, m[9], 1);
        assertTrue("drove forward (+z) from -1500: " + m[11], m[11] > -1000);
        for (int i = 0; i < 20; i++)
            assertOnGround(m = step(car, world, true, true));
        assertTrue("left is +x: " + m[9], m[9] > 50);
    }

    public static class Level1 implements Runnable {
        public void run() {
            StageLoader.load("/content/level/1.wb1");
            PhysicsWorld world = new PhysicsWorld();
            float[] start = StageLoader.startingPoint;
            Character car = car(world, StageLoader.stageRenderer, (int) start[0], (int) start[1] + 50, (int) start[2], -(int) (start[3] / 360 * 4096));
            String cells = "";
            for (int i = 0; i < 400; i++) {
                float[] m = step(car, world, true, false);
                if (i >= 10)
                    assertOnGround(m);
                char cell = (char) ('A' + (((int) m[9] + 2048) >> 12) + 6 * (((int) m[11] + 2048) >> 12));
                if (cells.indexOf(cell) < 0)
                    cells += cell;
            }
            // Cells H-K, N, Q and T-W form the ring; the walls turn the car at the first corner and on.
            assertTrue(cells, cells.startsWith("IJKQ") && cells.matches("[HIJKNQTUVW]+"));
        }
    }

    /** Full throttle, no steering: the car follows the track's walls from the start round to the last corner. */
    @Test
    public void levelWallsKeepCarOnTrack() throws Exception {
        InGame.run(Level1.class);
    }
}
