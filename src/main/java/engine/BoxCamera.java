package engine;

import com.mascotcapsule.micro3d.v3.Vector3D;

/** A fixed eye with no target: at the min corner, looking at the max corner. */
public class BoxCamera extends CameraBase {

    private Vector3D max = new Vector3D();

    public BoxCamera(int width, int height) {
        super(width, height);
    }

    public void setMin(int x, int y, int z) {
        eye.set(x, y, z);
    }

    public void setMax(int x, int y, int z) {
        max.set(x, y, z);
    }

    public void update(long dt) {
        lookAt(max);
    }
}
