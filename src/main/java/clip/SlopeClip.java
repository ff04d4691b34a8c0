/*
 * Raises soft-body points inside an axis-aligned x–z box to a floor height set by the direction
 * from a centre point, and records each result in collided. draw renders nothing; shift moves the
 * box and the centre together from their constructed values.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import engine.CameraBase;

public class SlopeClip implements Clip {
	private float initCenterX;
	private float initCenterY;

	private float centerX;
	private float centerY;
	private float rampEnd;
	private float rampStart;
	private float initLeft;
	private float initRight;
	private float initTop;
	private float initBottom;
	private float left;
	private float right;
	private float top;
	private float bottom;
	/**
	 * DIRECTION_HORIZONTAL uses the x part of the unit direction, any other value the z part.
	 */
	private short direction;
	public static final short DIRECTION_HORIZONTAL = 0; // 斜面をかける向きが右左
	public static final short DIRECTION_VERTICAL = 1; // 斜面をかける向きが上下

	public SlopeClip(float p_left, float p_right, float p_top, float p_bottom, float p_centerX, float p_centerY, float p_rampEnd, float p_rampStart, short p_direction) {
		left = p_left;
		initLeft = left;
		right = p_right;
		initRight = right;
		top = p_top;
		initTop = top;
		bottom = p_bottom;
		initBottom = bottom;

		centerX = p_centerX;
		initCenterX = centerX;
		centerY = p_centerY;
		initCenterY = centerY;

		rampEnd = p_rampEnd;
		rampStart = p_rampStart;
		direction = p_direction;
	}

	// SoftBodyをクリッピングさせる
	public boolean clip(SoftBody p_softBody, int p_index) {
		if ((p_softBody.state[p_index + 4] > left) && (p_softBody.state[p_index + 4] < right) && (p_softBody.state[p_index + 6] > top) && (p_softBody.state[p_index + 6] < bottom)) {
			float dx = p_softBody.state[p_index + 4] - centerX;
			float dy = p_softBody.state[p_index + 6] - centerY;
			// Normalising makes the height depend only on direction, not distance; a point exactly
			// at the centre makes l infinite and end NaN, so it is not pushed and its flag is set
			// false.
			float l = 1.0f / (float)Math.sqrt(dx * dx + dy * dy);
			float x = dx * l;
			float y = dy * l;
			float end = 0.0f;

			if (direction == DIRECTION_HORIZONTAL) {
				// Linear in the cosine: 1 gives rampEnd, 0 gives rampStart, -1 gives 2*rampStart -
				// rampEnd. With rampStart 0 and rampEnd 10, a point straight along +x gets 10.
				end = (rampEnd - rampStart) * x + rampStart;
			} else { // DIRECTION_VERTICAL
				end = (rampEnd - rampStart) * y + rampStart;
			}

			// Only the y entry is corrected; offsets 7..9 are then pulled toward the position by
			// the fraction stiffness.
			if (p_softBody.state[p_index + 5] < end) {
				p_softBody.state[p_index + 5] = end;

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

	// クリッピング領域を描画
	public void draw(CameraBase p_camera, Graphics3D p_g3d, Effect3D p_effect) {
	}

	// クリッピング領域を移動
	public void shift(int p_x, int p_y) {
		left = initLeft + p_x;
		right = initRight + p_x;
		centerX = initCenterX + p_x;

		top = initTop + p_y;
		bottom = initBottom + p_y;
		centerY = initCenterY + p_y;
	}
}
