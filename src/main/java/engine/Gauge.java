package engine;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A tyre track ("gauge") laid behind one wheel of a car: each tick while the wheel spins or
 * skids adds a flat quad from the wheel's previous place to its current one. A render without a
 * tick since the previous render ends the current track; the next tick starts a new one. The
 * newest quads are kept, the oldest dropped.
 */
public class Gauge {

    /** The primitive command: quads, one colour per quad. */
    private static final int QUADS_COLOR_PER_FACE = 0x03000000 | 0x0400;

    private int halfWidth;
    private int height;
    private int color;
    private Vector3D offset;
    private SceneNode car;

    private int[] vertices;
    private int[] colors;
    private int[] normals = new int[3];
    private int[] textureCoords = new int[2];
    private int next;
    private int count;

    private boolean onTrack;
    private boolean ticked;
    private Vector3D last = new Vector3D();
    private Vector3D point = new Vector3D();

    /**
     * halfWidth: half the track's width; length: how many quads are kept; height: the world height
     * the track lies at; red, green, blue, alpha: its colour (0..255 each); offset: the wheel in
     * the car's frame; car: the car's node.
     */
    public Gauge(int halfWidth, int length, int height, int red, int green, int blue, int alpha,
            Vector3D offset, SceneNode car) {
        this.halfWidth = halfWidth;
        this.height = height;
        this.color = (alpha << 24) | (red << 16) | (green << 8) | blue;
        this.offset = new Vector3D(offset.x, offset.y, offset.z);
        this.car = car;
        vertices = new int[length * 12];
        colors = new int[length];
    }

    /** Lays the track on to the wheel's current place. */
    public void tick() {
        car.getTransform().transform(offset, point);
        point.y = height;
        if (onTrack) {
            // Sideways is the car's x axis, scaled from 4096 to halfWidth.
            int sx = car.getTransform().m00 * halfWidth >> 12;
            int sz = car.getTransform().m20 * halfWidth >> 12;
            int i = next * 12;
            setVertex(i, last.x - sx, last.z - sz);
            setVertex(i + 3, last.x + sx, last.z + sz);
            setVertex(i + 6, point.x + sx, point.z + sz);
            setVertex(i + 9, point.x - sx, point.z - sz);
            colors[next] = color;
            next = (next + 1) % colors.length;
            count = Math.min(count + 1, colors.length);
        }
        last.set(point.x, point.y, point.z);
        onTrack = true;
        ticked = true;
    }

    private void setVertex(int i, int x, int z) {
        vertices[i] = x;
        vertices[i + 1] = height;
        vertices[i + 2] = z;
    }

    /** Draws the kept quads in world coordinates through the camera's view. */
    public void render(CameraBase camera, Graphics3D g3d, Effect3D effect) {
        if (!ticked)
            onTrack = false;
        ticked = false;
        if (count == 0)
            return;
        camera.layout.setAffineTrans(camera.view);
        g3d.renderPrimitives(null, 0, 0, camera.layout, effect, QUADS_COLOR_PER_FACE, count,
                vertices, normals, textureCoords, colors);
    }
}
