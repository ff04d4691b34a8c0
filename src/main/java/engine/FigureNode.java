package engine;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A figure placed by the node's transform. It is skipped when its bounding sphere (the cull
 * radius around its position) lies wholly behind the eye or beyond the far plane.
 */
public class FigureNode extends SceneNode {

    private Figure figure;
    private int radius;
    private AffineTrans drawTrans = new AffineTrans();
    private Vector3D center = new Vector3D();

    public FigureNode(Figure figure, int radius) {
        this.figure = figure;
        this.radius = radius;
    }

    protected void draw(CameraBase camera, Graphics3D g3d, Effect3D effect) {
        camera.view.transform(getPosition(center), center);
        // The eye looks along -z, so the depth is -z.
        if (-center.z < -radius || -center.z > camera.far + radius)
            return;
        drawTrans.mul(camera.view, transform);
        camera.layout.setAffineTrans(drawTrans);
        g3d.drawFigure(figure, 0, 0, camera.layout, effect);
    }
}
