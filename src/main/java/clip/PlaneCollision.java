package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import engine.CameraBase;

/**
 * Flat ground over an x-z rectangle: points inside it and below the height are raised to it and
 * marked collided.
 */
public class PlaneCollision implements Clip {
	private float initLeft;
	private float initRight;
	private float initTop;
	private float initBottom;

	private float left;
	private float right;
	private float top;
	private float bottom;
	private float height;

	public PlaneCollision(float p_left, float p_right, float p_top, float p_bottom, float p_height) {
		left = initLeft = p_left;
		right = initRight = p_right;
		top = initTop = p_top;
		bottom = initBottom = p_bottom;
		height = p_height;
	}

	public boolean clip(SoftBody p_softBody, int p_index) {
		if ((p_softBody.state[p_index + 4] > left) && (p_softBody.state[p_index + 4] < right) && (p_softBody.state[p_index + 6] > top) && (p_softBody.state[p_index + 6] < bottom)) {
			if (p_softBody.state[p_index + 5] < height) {
				p_softBody.state[p_index + 5] = height;

				p_softBody.state[p_index + 7] += (p_softBody.state[p_index + 4] - p_softBody.state[p_index + 7]) * p_softBody.stiffness;
				p_softBody.state[p_index + 8] += (p_softBody.state[p_index + 5] - p_softBody.state[p_index + 8]) * p_softBody.stiffness;
				p_softBody.state[p_index + 9] += (p_softBody.state[p_index + 6] - p_softBody.state[p_index + 9]) * p_softBody.stiffness;
				p_softBody.collided[p_index / 10] = true;
				return true;
			}
			p_softBody.collided[p_index / 10] = false;
		}
		return false;
	}

	public void draw(CameraBase p_camera, Graphics3D p_g3d, Effect3D p_effect) {
	}

	/**
	 * Offsets from the constructed rectangle; the height stays.
	 */
	public void shift(int p_x, int p_y) {
		left = initLeft + p_x;
		right = initRight + p_x;
		top = initTop + p_y;
		bottom = initBottom + p_y;
	}
}
