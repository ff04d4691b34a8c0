package engine;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The race view: the eye eases toward a point fixed in the target's frame (the focus offset)
 * and looks at another (the offset).
 */
public class SmoothCamera extends CameraBase {

    private SceneNode target;
    private Vector3D offset = new Vector3D();
    private Vector3D focusOffset = new Vector3D();
    private Vector3D point = new Vector3D();

    public SmoothCamera(int width, int height) {
        super(width, height);
    }

    public void setTarget(SceneNode target) {
        this.target = target;
    }

    /** The look-at point in the target's frame (copied). */
    public void setOffset(Vector3D offset) {
        this.offset.set(offset.x, offset.y, offset.z);
    }

    /** The eye's place in the target's frame (copied). */
    public void setFocusOffset(Vector3D focusOffset) {
        this.focusOffset.set(focusOffset.x, focusOffset.y, focusOffset.z);
    }

    /** The first eye position, in world coordinates. */
    public void setPosition(int x, int y, int z) {
        eye.set(x, y, z);
    }

    /** Moves the eye a quarter of the way to its place, then looks at the target. */
    public void update(long dt) {
        target.getTransform().transform(focusOffset, point);
        eye.set(eye.x + ((point.x - eye.x) >> 2), eye.y + ((point.y - eye.y) >> 2), eye.z + ((point.z - eye.z) >> 2));
        lookAt(target.getTransform().transform(offset, point));
    }
}
