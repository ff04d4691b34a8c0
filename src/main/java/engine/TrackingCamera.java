package engine;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The cockpit view: the eye is fixed in the target's frame and looks along the target's
 * forward (z) axis, with the target's y axis up.
 */
public class TrackingCamera extends CameraBase {

    private Vector3D eyeOffset = new Vector3D();
    private AffineTrans targetTransform = new AffineTrans();
    private Vector3D forward = new Vector3D();
    private Vector3D up = new Vector3D();

    /** eyeOffset: the eye in the target's frame (copied). */
    public TrackingCamera(int width, int height, Vector3D eyeOffset) {
        super(width, height);
        this.eyeOffset.set(eyeOffset.x, eyeOffset.y, eyeOffset.z);
        targetTransform.setIdentity();
    }

    /** Copies the target's transform and updates the view at once. */
    public void setTargetTransform(AffineTrans t) {
        targetTransform.set(t);
        update(0);
    }

    public void update(long dt) {
        targetTransform.transform(eyeOffset, eye);
        forward.set(targetTransform.m02, targetTransform.m12, targetTransform.m22);
        up.set(targetTransform.m01, targetTransform.m11, targetTransform.m21);
        view.lookAt(eye, forward, up);
    }
}
