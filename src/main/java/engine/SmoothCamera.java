package engine;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The race view: a trailing camera whose eye eases toward a point fixed in the target's frame
 * (the eye offset) instead of staying where setPosition put it.
 */
public class SmoothCamera extends TrailingCamera {

    private Vector3D eyeOffset = new Vector3D();

    public SmoothCamera(int width, int height) {
        super(width, height);
    }

    /** The eye's place in the target's frame (copied). */
    public void setEyeOffset(Vector3D eyeOffset) {
        this.eyeOffset.set(eyeOffset.x, eyeOffset.y, eyeOffset.z);
    }

    /** Moves the eye a quarter of the way to its place, then looks at the target. */
    public void update(long dt) {
        target.getTransform().transform(eyeOffset, point);
        eye.set(eye.x + ((point.x - eye.x) >> 2), eye.y + ((point.y - eye.y) >> 2), eye.z + ((point.z - eye.z) >> 2));
        super.update(dt);
    }
}
