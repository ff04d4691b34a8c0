package engine;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * An eye in the world. update computes the eye position and the view transform (world to eye
 * space, as AffineTrans.lookAt); layout holds the projection and the screen centre.
 */
public abstract class CameraBase {

    private static final Vector3D UP = new Vector3D(0, 1, 0);

    public FigureLayout layout = new FigureLayout();
    public AffineTrans view = new AffineTrans();

    /** The far plane, for culling. */
    int far;

    /** The eye's world position. */
    protected Vector3D eye = new Vector3D();

    private Vector3D direction = new Vector3D();

    /** For a screen of the given size; the projection starts as setProjection(10, 8192, 512). */
    protected CameraBase(int width, int height) {
        view.setIdentity();
        layout.setCenter(width / 2, height / 2);
        layout.setAffineTrans(view);
        setProjection(10, 8192, 512);
    }

    /** Perspective: near and far planes, field of view (4096 per turn). */
    public void setProjection(int near, int far, int angle) {
        this.far = far;
        layout.setPerspective(near, far, angle);
    }

    /** Moves the eye and recomputes view; called once per physics step or frame, with 0. */
    public abstract void update(long dt);

    /** Fills position with the eye's world position and returns it. */
    public Vector3D getPosition(Vector3D position) {
        position.set(eye.x, eye.y, eye.z);
        return position;
    }

    /** Sets view for the eye looking at the world point look, the world's y axis up. */
    protected void lookAt(Vector3D look) {
        direction.set(look.x - eye.x, look.y - eye.y, look.z - eye.z);
        view.lookAt(eye, direction, UP);
    }
}
