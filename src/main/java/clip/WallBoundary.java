/*
 * Keeps soft-body points out of one triangular half of an axis-aligned x–z box: a diagonal of the
 * box is the wall, and side picks both the diagonal and the half that is cleared. clip checks one
 * point offset at a time. If the point is strictly inside the box on the blocked side, clip moves
 * its x and z onto the diagonal and sets the body's constrained flag, leaving y unchanged. shift
 * moves the box relative to its constructor bounds, and draw outlines the blocked triangle.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import engine.CameraBase;

/** 2D line implemented in 3D. 3D bodies ignore the y axis. */
public class WallBoundary implements Clip {
    
    /**
     * SIDE_0 and SIDE_3 use the diagonal from (maxX, minZ) to (minX, maxZ), SIDE_1 and SIDE_2 the
     * one from (minX, minZ) to (maxX, maxZ). The cleared corner is (maxX, maxZ), (maxX, minZ),
     * (minX, maxZ) and (minX, minZ) respectively.
     */
    public static final short SIDE_0 = 0;
    public static final short SIDE_1 = 1;
    public static final short SIDE_2 = 2;
    public static final short SIDE_3 = 3;
    
    /**
     * Constructor bounds; shift always starts from these, so shifts do not add up.
     */
    private float baseMinX;
    private float baseMaxX;
    private float baseMinZ;
    private float baseMaxZ;
    
    private float minX;
    private float maxX;
    private float minZ;
    private float maxZ;
    private short side;
    
    private int[] vertexCache;
    
    public WallBoundary(float minX, float maxX, float minZ, float maxZ, short side) {
        super();
        
        this.minX = minX;
        this.baseMinX = minX;
        this.minZ = minZ;
        this.baseMinZ = minZ;
        this.maxX = maxX;
        this.baseMaxX = maxX;
        this.maxZ = maxZ;
        this.baseMaxZ = maxZ;
        this.side = side;
        
        vertexCache = null;
    }
    
    /**
     * Collide against line segment.
     */
    public boolean clip(SoftBody state, int offset) {
        // Strict comparisons leave points outside the box or exactly on its edges untouched, so
        // the wall only acts within the diagonal's own x and z range.
        if ((state.state[offset + 4] > minX) && (state.state[offset + 4] < maxX) &&
                (state.state[offset + 6] > minZ) && (state.state[offset + 6] < maxZ)) {
            

            float colX = 0;
            
            // Project the point onto the wall line when it lies on the blocked side.
            switch (side) {
            case SIDE_0:
                {
                    float x = state.state[offset + 4];
                    float z = state.state[offset + 6];

                    float width = maxX - minX;
                    float length = maxZ - minZ;

                    // colX, colZ is the foot of the perpendicular from the point to the line z =
                    // −(length/width)·x + minZ + (length/width)·maxX.
                    colX = (z - width / length * x - (minZ + length / width * maxX)) / (-length / width - width / length);
                    float colZ = -length / width * colX + minZ + length / width * maxX;

                    if (colX < x) {
                        state.state[offset + 4] = colX;
                        state.state[offset + 6] = colZ;
                        state.constrained = true;
                    }
                }
                break;
            case SIDE_1:
                {
                    float x = state.state[offset + 4];
                    float z = state.state[offset + 6];

                    float width = maxX - minX;
                    float length = maxZ - minZ;

                    // Foot of the perpendicular onto z = (length/width)·(x − minX) + minZ. Example
                    // with bounds 0..100 on both axes: the line is z = x. Point (60, 40) gives
                    // colX = (40 + 60)/2 = 50 and colZ = 50; since 50 < 60 it moves to (50, 50).
                    // Point (40, 60) gives colX = 50 > 40 and stays.
                    colX = (z + width / length * x - (minZ - length / width * minX)) / (length / width + width / length);
                    float colZ = length / width * colX + minZ - length / width * minX;

                    if (colX < x) {
                        state.state[offset + 4] = colX;
                        state.state[offset + 6] = colZ;
                        state.constrained = true;
                    }
                }
                break;
            case SIDE_2:
                {
                    float x = state.state[offset + 4];
                    float z = state.state[offset + 6];

                    float width = maxX - minX;
                    float length = maxZ - minZ;

                    // Same line as SIDE_1, but the point moves only when its projection lies at
                    // greater x.
                    colX = (z + width / length * x - (minZ - length / width * minX)) / (length / width + width / length);
                    float colZ = length / width * colX + minZ - length / width * minX;

                    if (colX > x) {
                        state.state[offset + 4] = colX;
                        state.state[offset + 6] = colZ;
                        state.constrained = true;
                    }
                }
                break;
            case SIDE_3:
                {
                    float x = state.state[offset + 4];
                    float z = state.state[offset + 6];

                    float width = maxX - minX;
                    float length = maxZ - minZ;

                    // Same line as SIDE_0, but the point moves only when its projection lies at
                    // greater x.
                    colX = (z - width / length * x - (minZ + length / width * maxX)) / (-length / width - width / length);
                    float colZ = -length / width * colX + minZ + length / width * maxX;

                    if (colX > x) {
                        state.state[offset + 4] = colX;
                        state.state[offset + 6] = colZ;
                        state.constrained = true;
                    }
                }
                break;
            }
        }
        
        // Returns false whether or not the point moved; a move shows only through
        // state.constrained, which this method never clears.
        return false;
    }
    
    /**
     * Fills 22 ints: two leading words, three segments of two endpoints at y = 0, and two closing
     * words. Each side draws the two box edges meeting at its cleared corner plus the diagonal,
     * outlining the blocked triangle. Everything is rebuilt each call, so a shift shows on the
     * next draw.
     */
    public void draw(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        if (vertexCache == null) {
            vertexCache = new int[22];
        }
        
        int i = 0;
        
        vertexCache[i++] = 0xfe000001;
        vertexCache[i++] = 0x02030400;
        
        
        switch (side) {
        case SIDE_0:
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            break;
        case SIDE_1:
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            break;
        case SIDE_2:
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            break;
        case SIDE_3:
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            
            vertexCache[i++] = (int) maxX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) minZ;
            vertexCache[i++] = (int) minX;
            vertexCache[i++] = 0;
            vertexCache[i++] = (int) maxZ;
            break;
        }

        vertexCache[i++] = 0x0000ff00;
        vertexCache[i++] = 0x80000000;
        
        Texture texture = null;
        // Replaces the layout's current transform with the camera view before drawing.
        camera.layout.setAffineTrans(camera.view);
        
        graphics.drawCommandList(texture, 0, 0, 
                camera.layout, effect, vertexCache);
    }

    /**
     * Example: shift(10, −5) called twice still leaves minX at baseMinX + 10, because each call
     * offsets from the base bounds.
     */
    public void shift(int dx, int dz) {
        this.minX = baseMinX + dx;
        this.maxX = baseMaxX + dx;
        this.minZ = baseMinZ + dz;
        this.maxZ = baseMaxZ + dz;
    }

}
