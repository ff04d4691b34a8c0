/*
 * Collision region contract: clip corrects one SoftBody point in place, draw renders the region,
 * shift moves it.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import engine.CameraBase;

public interface Clip {
	public boolean clip(SoftBody p_softBody, int p_index);

	public void draw(CameraBase p_camera, Graphics3D p_g3d, Effect3D p_effect);

	public void shift(int p_x, int p_y);
}
