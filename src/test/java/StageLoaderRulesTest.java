import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import clip.BodyPart;
import clip.Clip;
import clip.SoftBody;

/** The level tables (StageLoader): sections, shapes, cells and a broken table. */
public class StageLoaderRulesTest {

    /** A private static of StageLoader. The probes below run in the game's class loader (InGame) and put level 1 back for the menu. */
    static Object field(String name) {
        try {
            Field f = StageLoader.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Where clip c puts a point at (x, y, z) inside it, as "x,y,z". */
    static String push(Clip c, float x, float y, float z) {
        SoftBody b = new SoftBody(new float[] {1, x, y, z, x, y, z, x, y, z}, 0, new BodyPart[0]);
        c.clip(b, 0);
        return (int) b.state[4] + "," + (int) b.state[5] + "," + (int) b.state[6];
    }

    public static class AnyOrder implements Runnable {
        public void run() {
            try {
                StageLoader.load("/stage/any_order.wb1");
                assertTrue((Boolean) field("loaded"));
                assertArrayEquals(new float[] {0, 0, 4096, 270}, StageLoader.startingPoint, 0);
                assertArrayEquals(new int[] {4096, 0, 0, 4096}, StageLoader.checkPoints);
                // Cell (1,0) set 0, (0,1) set 1; (1,1) with type -1 and the unlisted (0,0) get the flat plane.
                assertArrayEquals(new int[] {2, 0, 1, 2}, (int[]) field("collisionGrid"));
                Clip[][] sets = (Clip[][]) field("collisionSets");
                Clip[] walls = sets[0];
                assertEquals(7, walls.length);
                assertEquals("shape 2 pushes to min z", "10,0,-100", push(walls[0], 10, 0, 20));
                assertEquals("shape 3 pushes to max z", "10,0,100", push(walls[1], 10, 0, 20));
                assertEquals("shape 4 pushes to min x", "-100,0,20", push(walls[2], 10, 0, 20));
                assertEquals("shape 5 pushes to max x", "100,0,20", push(walls[3], 10, 0, 20));
                assertEquals("shape 12 is ground", "10,50,20", push(walls[4], 10, 0, 20));
                assertNull("wrong value count", walls[5]);
                assertNull("unknown shape", walls[6]);
                assertEquals("shape 1 is a block", "2048,0,20", push(sets[1][0], 1000, 0, 20));
                assertEquals("0,0,0", push(sets[2][0], 0, -30, 0));
                assertEquals("BoxCamera", StageLoader.cameraAt(4096, 4096).getClass().getName().substring(7));
                assertEquals("TrailingCamera", StageLoader.cameraAt(0, 4096).getClass().getName().substring(7));
                assertEquals("FollowCamera", StageLoader.cameraAt(4096, 0).getClass().getName().substring(7));
            } finally {
                StageLoader.load("/content/level/1.wb1");
            }
        }
    }

    @Test
    public void sectionsInAnyOrderBuildCellsShapesAndCameras() throws Exception {
        InGame.run(AnyOrder.class);
    }

    public static class Broken implements Runnable {
        public void run() {
            StageLoader.load("/stage/no_sky.wb1");
            assertFalse((Boolean) field("loaded"));
            assertNull(StageLoader.stageRenderer);
            assertNull(StageLoader.startingPoint);
            StageLoader.load("/stage/missing_texture.wb1");
            assertFalse((Boolean) field("loaded"));
            assertNull(StageLoader.stageRenderer);
            StageLoader.load("/content/level/1.wb1");
            assertTrue((Boolean) field("loaded"));
        }
    }

    /** A table missing a section fails late, after the cells were built, or a texture midway: all is released and loaded stays false. */
    @Test
    public void brokenTableLeavesNothingLoaded() throws Exception {
        InGame.run(Broken.class);
    }
}
