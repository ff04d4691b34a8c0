import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Figure;

import clip.BodyPart;
import clip.Character;
import clip.Clip;
import clip.DiagonalClip;
import clip.PhysicsWorld;
import clip.PlaneCollision;
import clip.SoftBody;
import clip.SpatialGrid;
import clip.StiffSpringSet;
import clip.WallBoundary;
import engine.FigureNode;
import engine.SceneNode;

/** The car physics (clip): the ground holds the car, the throttle drives it, the level's walls keep it on the track. */
public class PhysicsRulesTest {

    /** A car at rest in world on the grid, set up as the race screens do, at (x, y, z) turned by angle (4096 a turn). */
    static Character car(PhysicsWorld world, SpatialGrid grid, int x, int y, int z, int angle) {
        world.setGrid(grid);
        Character car = new Character(0, 0, 0, 0, 0, 0, new FigureNode(new Figure(new byte[0]), 3000), null);
        car.addTo(world);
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
        Character car = car(world, ground(1), 0, 50, -1500, 0);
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

    /** A flat grid of ground at height 0, one cell wide and cells long (+z). */
    static SpatialGrid ground(int cells) {
        return new SpatialGrid(new SceneNode[cells], new int[cells],
                new Clip[][] {{new PlaneCollision(-2048, 2048, -2048, 2048, 0)}}, 1, cells, 2);
    }

    /** A jump boosts only the car that jumps; once the boost has decayed that car comes to rest. */
    @Test
    public void jumpBoostsOnlyItsCarWhichThenStops() {
        PhysicsWorld world = new PhysicsWorld(), other = new PhysicsWorld();
        Character car = car(world, ground(64), 0, 50, -1500, 0);
        Character still = car(other, ground(1), 0, 50, -1500, 0);
        car.setPendingJumps(1);
        car.updateJump();
        float[] m = null;
        float[] n = null;
        for (int i = 0; i < 200; i++) {
            m = step(car, world, false, false);
            n = step(still, other, false, false);
        }
        assertTrue("boosted forward: " + m[11], m[11] > -1000);
        assertEquals("the other car stays", -1500, n[11], 1);
        for (int i = 0; i < 40; i++)
            n = step(car, world, false, false);
        assertEquals("at rest", m[11], n[11], 0.5f);
        new PhysicsWorld().step(50); // a world with no bodies steps too
    }

    /** Diagonal walls move a point on their blocked side onto the diagonal, for each side. */
    @Test
    public void diagonalWallsPutPointsOnTheDiagonal() {
        assertEquals("60,0,40", StageLoaderRulesTest.push(new DiagonalClip(0, 100, 0, 100, DiagonalClip.SLANT_FORWARD), 80, 0, 60));
        assertEquals("50,0,50", StageLoaderRulesTest.push(new DiagonalClip(0, 100, 0, 100, DiagonalClip.SLANT_BACK), 80, 0, 20));
        assertEquals("50,0,50", StageLoaderRulesTest.push(new DiagonalClip(0, 100, 0, 100, DiagonalClip.SLANT_RIGHT_UP), 20, 0, 80));
        assertEquals("40,0,60", StageLoaderRulesTest.push(new DiagonalClip(0, 100, 0, 100, DiagonalClip.SLANT_LEFT_UP), 20, 0, 40));
        assertEquals("60,0,40", StageLoaderRulesTest.push(new WallBoundary(0, 100, 0, 100, WallBoundary.SIDE_0), 80, 0, 60));
        assertEquals("50,0,50", StageLoaderRulesTest.push(new WallBoundary(0, 100, 0, 100, WallBoundary.SIDE_1), 60, 0, 40));
        assertEquals("50,0,50", StageLoaderRulesTest.push(new WallBoundary(0, 100, 0, 100, WallBoundary.SIDE_2), 40, 0, 60));
        assertEquals("40,0,60", StageLoaderRulesTest.push(new WallBoundary(0, 100, 0, 100, WallBoundary.SIDE_3), 20, 0, 40));
    }

    /** A copied body keeps the stiff braces: a spring end of weight 0 does not move. */
    @Test
    public void copiedBodyKeepsStiffSprings() {
        BodyPart[] parts = new BodyPart[1];
        SoftBody body = new SoftBody(new float[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 10, 0, 0, 10, 0, 0}, 0, parts);
        parts[0] = new StiffSpringSet(body, new int[] {0, 10});
        SoftBody copy = body.copy();
        copy.reset();
        copy.state[14] = 30;
        copy.updateParts();
        assertArrayEquals(new float[] {30, 0, 0}, new float[] {copy.state[14], copy.state[15], copy.state[16]}, 0);
        assertTrue("the free end moved: " + copy.state[4], copy.state[4] > 0);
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
