package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import engine.CameraBase;

/**
 * Ramp over an x-z rectangle: the floor height runs linearly from startHeight at the low edge
 * (left, or top) to endHeight at the high edge (right, or bottom), along x when alongX is set and
 * along z otherwise. Points below the floor by less than depth are raised to it and marked
 * collided; deeper points (passing under the ramp) are left alone.
 */
public class SlopeCollision implements Clip {
	private float initLeft;
	private float initRight;
	private float initTop;
	private float initBottom;

	private float left;
	private float right;
	private float top;
	private float bottom;
	private float depth;
	private float startHeight;
	private float endHeight;
	private boolean alongX;

	public SlopeCollision(float p_left, float p_right, float p_top, float p_bottom, float p_depth, float p_startHeight, float p_endHeight, boolean p_alongX) {
		left = initLeft = p_left;
		right = initRight = p_right;
		top = initTop = p_top;
		bottom = initBottom = p_bottom;
		depth = p_depth;
		startHeight = p_startHeight;
		endHeight = p_endHeight;
		alongX = p_alongX;
	}

	public boolean clip(SoftBody p_softBody, int p_index) {
		if ((p_softBody.state[p_index + 4] > left) && (p_softBody.state[p_index + 4] < right) && (p_softBody.state[p_index + 6] > top) && (p_softBody.state[p_index + 6] < bottom)) {
			float t;
			if (alongX) {
				t = (p_softBody.state[p_index + 4] - left) / (right - left);
			} else {
				t = (p_softBody.state[p_index + 6] - top) / (bottom - top);
			}
			float floor = startHeight + (endHeight - startHeight) * t;

			if (p_softBody.state[p_index + 5] < floor && p_softBody.state[p_index + 5] > floor - depth) {
				p_softBody.state[p_index + 5] = floor;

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
	 * Offsets from the constructed rectangle; the heights stay.
	 */
	public void shift(int p_x, int p_y) {
		left = initLeft + p_x;
		right = initRight + p_x;
		top = initTop + p_y;
		bottom = initBottom + p_y;
	}
}
