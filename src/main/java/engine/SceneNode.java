package engine;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Something placed in the world. Its transform maps its model into world coordinates, so its world
 * position is the transform's translation. Nodes added with addChild keep their own transforms and
 * are drawn after this one.
 */
public abstract class SceneNode {

    protected AffineTrans transform = new AffineTrans();

    private SceneNode next;

    protected SceneNode() {
        transform.setIdentity();
    }

    /** Draws this node and every node added to it. */
    public void render(CameraBase camera, Graphics3D g3d, Effect3D effect) {
        for (SceneNode node = this; node != null; node = node.next)
            node.draw(camera, g3d, effect);
    }

    /** Draws this node alone. */
    protected abstract void draw(CameraBase camera, Graphics3D g3d, Effect3D effect);

    /** Copies t (t may be this node's own transform). */
    public void setTransform(AffineTrans t) {
        transform.set(t);
    }

    /** The node's own transform, never null. */
    public AffineTrans getTransform() {
        return transform;
    }

    /** Fills position with the node's world position and returns it. */
    public Vector3D getPosition(Vector3D position) {
        position.set(transform.m03, transform.m13, transform.m23);
        return position;
    }

    /**
     * Replaces the rotation, keeping the translation: about z, then x, then y (4096 per turn).
     */
    public void setRotation(int rx, int ry, int rz) {
        int x = transform.m03, y = transform.m13, z = transform.m23;
        AffineTrans part = new AffineTrans();
        transform.rotationY(ry);
        part.rotationX(rx);
        transform.mul(transform, part);
        part.rotationZ(rz);
        transform.mul(transform, part);
        setTranslation(x, y, z);
    }

    public void setTranslation(int x, int y, int z) {
        transform.m03 = x;
        transform.m13 = y;
        transform.m23 = z;
    }

    /** Position, then rotation as in setRotation. */
    public void setPose(int x, int y, int z, int rx, int ry, int rz) {
        setRotation(rx, ry, rz);
        setTranslation(x, y, z);
    }

    /**
     * Chains child (with any nodes added to it) after this node's chain and returns this node,
     * whose render then draws them all.
     */
    public SceneNode addChild(SceneNode child) {
        SceneNode last = this;
        while (last.next != null)
            last = last.next;
        last.next = child;
        return this;
    }
}
