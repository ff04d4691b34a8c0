/*
 * Pushes soft-body points out of the triangle that one diagonal cuts from an axis-aligned x–z box,
 * and draws that triangle. clip projects a point inside the box perpendicularly onto the diagonal
 * and moves it there when it lies on the side that side picks. shift moves the box from its
 * constructed bounds, and draw reads the current bounds on every call.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import engine.CameraBase;

public class DiagonalClip implements Clip {
	/**
	 * Bounds as constructed; shift adds its offset to these, so repeated calls replace rather than
	 * accumulate.
	 */
	private float initLeft;
	private float initRight;
	private float initTop;
	private float initBottom;

	private float left;
	private float right;
	private float top;
	private float bottom;
	private float width;
	private float height;
	/**
	 * Run over rise of the diagonal (width / height) and its inverse; shift keeps the size, so
	 * both stay valid. Width and height must be nonzero.
	 */
	private float slope;
	private float invSlope;
	private int[] commands;
	/**
	 * One of the four SLANT constants: picks the diagonal and the side of it that is cleared.
	 */
	private short side;
	public static final short SLANT_FORWARD = 0;
	public static final short SLANT_BACK = 1;
	public static final short SLANT_RIGHT_UP = 2;
	public static final short SLANT_LEFT_UP = 3;

	public DiagonalClip(float p_left, float p_right, float p_top, float p_bottom, short p_side) {
		left = p_left;
		initLeft = left;
		top = p_top;
		initTop = top;
		right = p_right;
		initRight = right;
		bottom = p_bottom;
		initBottom = bottom;

		width = right - left;
		height = bottom - top;
		slope = width / height;
		invSlope = height / width;
		side = p_side;
		commands = null;
	}

	// SoftBodyをクリッピングさせる
	public boolean clip(SoftBody p_softBody, int p_index) {
		// Strict test on x (offset 4) and z (offset 6) of the point at p_index, so points on the
		// border are left alone.
		if ((p_softBody.state[p_index + 4] > left) && (p_softBody.state[p_index + 4] < right) && (p_softBody.state[p_index + 6] > top) && (p_softBody.state[p_index + 6] < bottom)) {
			float d = 0.0f;
			// Each case finds the foot of the perpendicular from the point to its diagonal; the
			// sign of d, the change in x, tells which side the point is on.
			switch (side) {
			case SLANT_FORWARD:
				// なめらかにクリッピング処理
				float newX = (p_softBody.state[p_index + 6] - slope * p_softBody.state[p_index + 4] - (top + invSlope * right)) / (-invSlope - slope);
				float newy = -invSlope * newX + top + invSlope * right;
				// d < 0 exactly when z lies past the diagonal toward bottom. Example: bounds 0..10
				// both ways and point (8, 6) give newX 6, newy 4 and d -2, so the point moves to
				// (6, 4) on the diagonal.
				d = newX - p_softBody.state[p_index + 4];

				if (d < 0.0f) { // 衝突判定
					p_softBody.state[p_index + 4] = newX;
					p_softBody.state[p_index + 6] = newy;

					p_softBody.constrained = true;
				}
				return false;

			// Diagonal from (left, top) to (right, bottom). With bounds 0..10, point (8, 2) gives
			// newX 5, newy 5 and d -3, so it moves to (5, 5).
			case SLANT_BACK:
				newX = (p_softBody.state[p_index + 6] + slope * p_softBody.state[p_index + 4] - (top - invSlope * left)) / (invSlope + slope);
				newy = invSlope * newX + top - invSlope * left;
				d = newX - p_softBody.state[p_index + 4];

				if (d < 0.0f) { // 衝突判定
					p_softBody.state[p_index + 4] = newX;
					p_softBody.state[p_index + 6] = newy;

					p_softBody.constrained = true;
				}
				return false;

			// Same line as SLANT_BACK with the other side cleared: point (2, 8) in a 0..10 box
			// gives newX 5 and d 3, so it moves to (5, 5).
			case SLANT_RIGHT_UP:
				newX = (p_softBody.state[p_index + 6] + slope * p_softBody.state[p_index + 4] - (top - invSlope * left)) / (invSlope + slope);
				newy = invSlope * newX + top - invSlope * left;
				d = newX - p_softBody.state[p_index + 4];

				if (d > 0.0f) { // 衝突判定
					p_softBody.state[p_index + 4] = newX;
					p_softBody.state[p_index + 6] = newy;

					p_softBody.constrained = true;
				}
				return false;

			case SLANT_LEFT_UP:
				newX = (p_softBody.state[p_index + 6] - slope * p_softBody.state[p_index + 4] - (top + invSlope * right)) / (-invSlope - slope);
				newy = -invSlope * newX + top + invSlope * right;
				d = newX - p_softBody.state[p_index + 4];

				if (d > 0.0f) { // 衝突判定
					p_softBody.state[p_index + 4] = newX;
					p_softBody.state[p_index + 6] = newy;

					p_softBody.constrained = true;
				}
				return false;
			}
		}
		// Every path returns false; a push is reported only through constrained, and this method
		// never touches the entries at offsets 5 and 7..9.
		return false;
	}

	// クリッピング領域を描画
	public void draw(CameraBase p_camera, Graphics3D p_g3d, Effect3D p_effect) {
		// Allocated once and refilled every call, so the drawn triangle follows the current
		// bounds.
		if (commands == null) {
			commands = new int[22];
		}

		int n = 0;
		commands[n++] = 0xfe000001;
		commands[n++] = 0x02030400;

		// Six vertices at y 0, two per edge of the cleared triangle; 2 leading, 18 vertex and 2
		// trailing ints fill the 22 slots.
		switch (side) {
		case SLANT_FORWARD:
			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)top;
			break;
		case SLANT_BACK:
			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)bottom;
			break;
		case SLANT_RIGHT_UP:
			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)top;
			break;
		case SLANT_LEFT_UP:
			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)bottom;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)bottom;
			break;
		}

		// wt
		commands[n++] = 0x0000ff00;

		// polytype
		commands[n++] = 0x80000000;

		Texture tex = null;
		p_camera.layout.setAffineTrans(p_camera.view);
		p_g3d.drawCommandList(tex, 0, 0, p_camera.layout, p_effect, commands);
	}

	// クリッピング領域を移動
	public void shift(int p_x, int p_y) {
		// Only the four bounds move; width, height and the slopes keep their constructed values.
		left = initLeft + p_x;
		right = initRight + p_x;
		top = initTop + p_y;
		bottom = initBottom + p_y;
	}
}
