/*
 * Keeps soft-body points out of an axis-aligned x–z box and draws its outline. clip moves a point
 * strictly inside the box onto the nearest edge; shift moves the box from its constructed bounds
 * and clears the cached commands, which draw rebuilds on its next call.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import engine.CameraBase;

public class RectClip implements Clip {
	private float initLeft;
	private float initRight;
	private float initTop;
	private float initBottom;

	private float left;
	private float right;
	private float top;
	private float bottom;
	/**
	 * Draw command list cached between calls; null means it must be rebuilt from the current
	 * bounds.
	 */
	private int[] commands;

	public RectClip(float p_left, float p_right, float p_top, float p_bottom) {
		left = p_left;
		initLeft = left;
		right = p_right;
		initRight = right;
		top = p_top;
		initTop = top;
		bottom = p_bottom;
		initBottom = bottom;

		commands = null;
	}

	// SoftBodyをクリッピングさせる
	public boolean clip(SoftBody p_softBody, int p_index) {
		if ((p_softBody.state[p_index + 4] > left) && (p_softBody.state[p_index + 4] < right) && (p_softBody.state[p_index + 6] > top) && (p_softBody.state[p_index + 6] < bottom)) {
			// 一番近いところに押し戻す
			if (Math.min(p_softBody.state[p_index + 4] - left, right - p_softBody.state[p_index + 4]) < Math.min(p_softBody.state[p_index + 6] - top, bottom - p_softBody.state[p_index + 6])) {
				if (p_softBody.state[p_index + 4] - left < right - p_softBody.state[p_index + 4]) {
					p_softBody.state[p_index + 4] = left;
				} else {
					p_softBody.state[p_index + 4] = right;
				}
			} else {
				if (p_softBody.state[p_index + 6] - top < bottom - p_softBody.state[p_index + 6]) {
					p_softBody.state[p_index + 6] = top;
				} else {
					p_softBody.state[p_index + 6] = bottom;
				}
			}

			// Pulls the entries at offsets 7..9 toward the corrected position by the fraction
			// stiffness: with stiffness 0.5, value 0 and position 4 the entry becomes 2.
			p_softBody.state[p_index + 7] += (p_softBody.state[p_index + 4] - p_softBody.state[p_index + 7]) * p_softBody.stiffness;
			p_softBody.state[p_index + 8] += (p_softBody.state[p_index + 5] - p_softBody.state[p_index + 8]) * p_softBody.stiffness;
			p_softBody.state[p_index + 9] += (p_softBody.state[p_index + 6] - p_softBody.state[p_index + 9]) * p_softBody.stiffness;

			p_softBody.constrained = true;
		}
		// Always false; a push shows only through constrained.
		return false;
	}

	// クリッピング領域を描画
	public void draw(CameraBase p_camera, Graphics3D p_g3d, Effect3D p_effect) {
		if (commands == null) {
			// Built on the first call after construction or shift(), from the bounds at that
			// time.
			int n = 0;

			commands = new int[31];

			commands[n++] = 0xfe000001;
			commands[n++] = 0x02040800;

			// Eight vertices at y 0, each rectangle edge as two consecutive corners; with the two
			// leading ints, four trailing words and the polytype they fill 31 slots.
			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)right;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = (int)right;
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
			commands[n++] = (int)bottom;

			commands[n++] = (int)left;
			commands[n++] = 0;
			commands[n++] = (int)top;

			commands[n++] = 0x00800000;
			commands[n++] = 0x00800000;
			commands[n++] = 0x00800000;
			commands[n++] = 0x00800000;

			// polytype
			commands[n++] = 0x80000000;
		}

		Texture tex = null;
		p_camera.layout.setAffineTrans(p_camera.view);
		p_g3d.drawCommandList(tex, 0, 0, p_camera.layout, p_effect, commands);
	}

	// クリッピング領域を移動
	public void shift(int p_x, int p_y) {
		left = initLeft + p_x;
		right = initRight + p_x;
		top = initTop + p_y;
		bottom = initBottom + p_y;
		commands = null;
	}
}
