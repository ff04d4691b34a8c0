package engine;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * An eye kept at a fixed world-axis offset (the bias) from the target's position, looking at a
 * point fixed in the target's frame.
 */
public class FollowCamera extends CameraBase {

    private SceneNode target;
    private Vector3D bias = new Vector3D();
    private Vector3D offset = new Vector3D();
    private Vector3D point = new Vector3D();

    public FollowCamera(int width, int height) {
        super(width, height);
    }

    /** The eye's offset from the target's position, in world axes (copied). */
    public void setBias(Vector3D bias) {
        this.bias.set(bias.x, bias.y, bias.z);
    }

    public void setTarget(SceneNode target) {
        this.target = target;
    }

    /** The look-at point in the target's frame (copied). */
    public void setOffset(Vector3D offset) {
        this.offset.set(offset.x, offset.y, offset.z);
    }

    public void update(long dt) {
        target.getPosition(eye);
        eye.set(eye.x + bias.x, eye.y + bias.y, eye.z + bias.z);
        lookAt(target.getTransform().transform(offset, point));
    }
}
