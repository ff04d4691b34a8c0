package engine;

import com.mascotcapsule.micro3d.v3.Vector3D;

/** An eye at a given world position looking at a point fixed in the target's frame. */
public class TrailingCamera extends CameraBase {

    protected SceneNode target;
    private Vector3D offset = new Vector3D();
    protected Vector3D point = new Vector3D();

    public TrailingCamera(int width, int height) {
        super(width, height);
    }

    public void setTarget(SceneNode target) {
        this.target = target;
    }

    /** The look-at point in the target's frame (copied). */
    public void setOffset(Vector3D offset) {
        this.offset.set(offset.x, offset.y, offset.z);
    }

    /** The eye's world position (SmoothCamera: the first one). */
    public void setPosition(int x, int y, int z) {
        eye.set(x, y, z);
    }

    public void update(long dt) {
        lookAt(target.getTransform().transform(offset, point));
    }
}
