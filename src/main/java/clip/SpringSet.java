/*
 * Keeps pairs of soft-body points near their rest distance and draws each pair as a line. springs
 * lists point offsets two at a time. Each point's rest position is at slots +1 to +3 of the shared
 * SoftBody state array, its current position at +4 to +6. reset must run before update to capture
 * rest lengths. update then corrects positions in place spring by spring, so a later spring sees
 * the earlier corrections from the same pass.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import engine.CameraBase;

public class SpringSet implements BodyPart {
    
    private SoftBody state;
    
    private int[] springs;
    /**
     * Zero until reset runs; left at zero, update would pull every pair to its midpoint.
     */
    private float[] restLengthSq;
    private int springCount;
    
    private int[] vertexCache;

    public SpringSet(SoftBody state, int[] springs) {
        this.state = state;
        
        this.springs = springs;
        
        springCount = springs.length / 2;
        
        restLengthSq = new float[springCount];
  
        vertexCache = null;
    }
    
    /**
     * Rest lengths are not carried over, so reset must be called on the copy.
     */
    public BodyPart copyFor(SoftBody state) {
        int[] springsCpy = new int[springs.length];
        
        for (int i = 0; i < springs.length; i++) {
        	springsCpy[i] = springs[i];
        }
        
        return new SpringSet(state, springsCpy);
    }

    public void reset() {
        for (int i = 0; i < springCount; i++) {
            float dx = state.state[springs[2 * i] + 1] - state.state[springs[2 * i + 1] + 1];
            float dy = state.state[springs[2 * i] + 2] - state.state[springs[2 * i + 1] + 2];
            float dz = state.state[springs[2 * i] + 3] - state.state[springs[2 * i + 1] + 3];

            restLengthSq[i] = (float) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
            
            restLengthSq[i] *= restLengthSq[i];
        }
    }

    public void update() {
        int i = 0;
        for (int j = 0; j < springCount; j++) {
            float dx = state.state[springs[i + 1] + 4] - state.state[springs[i] + 4];
            float dy = state.state[springs[i + 1] + 5] - state.state[springs[i] + 5];
            float dz = state.state[springs[i + 1] + 6] - state.state[springs[i] + 6];

            // dist is 0 at rest length and positive when compressed, which pushes the ends apart.
            // It falls toward −0.5 as the spring stretches. Example: a current squared length of 3
            // × rest gives dist = 1/4 − 1/2 = −0.25, so each end moves a quarter of the gap toward
            // the other.
            float dist = (restLengthSq[j] / ((dx * dx) + (dy * dy) + (dz * dz) + restLengthSq[j])) - 0.5f;
            
            state.state[springs[i] + 4] -= dist * dx;
            state.state[springs[i] + 5] -= dist * dy;
            state.state[springs[i] + 6] -= dist * dz;
            
            state.state[springs[i + 1] + 4] += dist * dx;
            state.state[springs[i + 1] + 5] += dist * dy;
            state.state[springs[i + 1] + 6] += dist * dz;
            
            i += 2;
        }
    }

    public void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        if (vertexCache == null) {
            int i = 0;
            // Holds 7 ints per spring plus 3: two leading words, six coordinates per spring, one
            // 255 per spring and a closing word. Only the coordinates, from index 2 on, are
            // rewritten on later calls, truncated to int.
            vertexCache = new int[7 * springCount + 3];
            vertexCache[i++] = 0xfe000001;
            vertexCache[i++] = 0x02000800 | (springCount << 16);

            for (int j = 0; j < springCount; j++) {
                vertexCache[i++] = (int) state.state[springs[2 * j] + 4];
                vertexCache[i++] = (int) state.state[springs[2 * j] + 5];
                vertexCache[i++] = (int) state.state[springs[2 * j] + 6];
                
                vertexCache[i++] = (int) state.state[springs[2 * j + 1] + 4];
                vertexCache[i++] = (int) state.state[springs[2 * j + 1] + 5];
                vertexCache[i++] = (int) state.state[springs[2 * j + 1] + 6];
            }

            for (int j = 0; j < springCount; j++) {
                vertexCache[i++] = 255;
            }
            vertexCache[i++] = 0x80000000;
        }

        int i = 2;
        for (int j = 0; j < 2 * springCount; j += 2) {
            vertexCache[i++] = (int) state.state[springs[j] + 4];
            vertexCache[i++] = (int) state.state[springs[j] + 5];
            vertexCache[i++] = (int) state.state[springs[j] + 6];
            
            vertexCache[i++] = (int) state.state[springs[j + 1] + 4];
            vertexCache[i++] = (int) state.state[springs[j + 1] + 5];
            vertexCache[i++] = (int) state.state[springs[j + 1] + 6];
        }

        // Uses whatever transform camera.layout already holds.
        graphics.drawCommandList(null, 0, 0, 
                camera.layout, effect, vertexCache);
    }

}
