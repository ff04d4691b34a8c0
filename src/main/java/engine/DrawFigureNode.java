package engine;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * A figure always drawn around the eye (the sky): it turns with the view but never comes
 * closer, as the view's translation is left out.
 */
public class DrawFigureNode extends SceneNode {

    private Figure figure;
    private AffineTrans drawTrans = new AffineTrans();

    public DrawFigureNode(Figure figure) {
        this.figure = figure;
    }

    protected void draw(CameraBase camera, Graphics3D g3d, Effect3D effect) {
        drawTrans.set(camera.view);
        drawTrans.m03 = drawTrans.m13 = drawTrans.m23 = 0;
        camera.layout.setAffineTrans(drawTrans);
        g3d.drawFigure(figure, 0, 0, camera.layout, effect);
    }
}
