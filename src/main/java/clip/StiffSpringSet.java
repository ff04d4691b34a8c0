/*
 * Applies the same pairwise distance correction and line drawing as SpringSet, over the same state
 * layout, but slot 0 of each point sets its share of the correction. springs lists point offsets
 * in pairs. reset captures squared rest lengths from slots +1 to +3, and update corrects current
 * positions at +4 to +6 in place, one spring after another. reset must run before update, and a
 * copy made by copyFor needs its own reset, since rest lengths are not copied.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import engine.CameraBase;

/**
 * Spring set whose position correction is divided by the mean of both
 * endpoints' weights (state slot 0) and scaled per endpoint by its own weight.
 */
public class StiffSpringSet implements BodyPart {

    private SoftBody state;
    private int[] springs;
    /**
     * Zero until reset runs.
     */
    private float[] restLengthSq;
    private int springCount;
    private int[] vertexCache;

    public StiffSpringSet(SoftBody state, int[] springs) {
        this.state = state;
        this.springs = springs;

        springCount = springs.length / 2;
        restLengthSq = new float[springCount];
        vertexCache = null;
    }

    public BodyPart copyFor(SoftBody state) {
        int[] springsCpy = new int[springs.length];

        for (int i = 0; i < springs.length; i++) {
            springsCpy[i] = springs[i];
        }

        return new StiffSpringSet(state, springsCpy);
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

            // 0 at rest length, negative when stretched and positive when compressed.
            float dist = (restLengthSq[j] / ((dx * dx) + (dy * dy) + (dz * dz) + restLengthSq[j])) - 0.5f;
            float meanWeight = (state.state[springs[i]] + state.state[springs[i + 1]]) * 0.5f;

            // Dividing by the mean weight keeps the two shares summing to 2 × dist, the same total
            // as SpringSet. Example: weights 1 and 3 give mean 2, so the first point moves 0.5 ×
            // dist × d and the second 1.5 × dist × d. Equal weights reduce to SpringSet exactly. A
            // point of weight 0 stays put while the other takes the full correction.
            float factor = dist / meanWeight;

            state.state[springs[i] + 4] -= factor * dx * state.state[springs[i]];
            state.state[springs[i] + 5] -= factor * dy * state.state[springs[i]];
            state.state[springs[i] + 6] -= factor * dz * state.state[springs[i]];

            state.state[springs[i + 1] + 4] += factor * dx * state.state[springs[i + 1]];
            state.state[springs[i + 1] + 5] += factor * dy * state.state[springs[i + 1]];
            state.state[springs[i + 1] + 6] += factor * dz * state.state[springs[i + 1]];

            i += 2;
        }
    }

    public void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        if (vertexCache == null) {
            int i = 0;
            // Holds two leading words, six coordinates per spring, a 255 per spring and a closing
            // word; later calls rewrite only the coordinates, from index 2 on.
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

        // Draws with whatever transform camera.layout already holds.
        graphics.drawCommandList(null, 0, 0,
                camera.layout, effect, vertexCache);
    }

}
