/*
 * Pushes soft-body points within an axis-aligned x–z box back onto a plane through three points,
 * and draws the plane's patch over that box. The constructor derives the unit normal and the plane
 * solved for y; clip moves points with d below zero along the normal and records each result in
 * collided. shift slides the box and the plane horizontally, and draw rebuilds its quad from the
 * current values on every call.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import engine.CameraBase;

public class SlantedPlaneClip implements Clip {
	private float initLeft;
	private float initRight;
	private float initTop;
	private float initBottom;

	private float left;
	private float right;
	private float top;
	private float bottom;
	/**
	 * Plane solved for y: on the plane y = -(slopeX*x + slopeZ*z + planeD). All three divide by
	 * normalY, so the plane must not be vertical.
	 */
	private float slopeX, slopeZ, planeD;
	private int[] commands;
	private float normalX, normalY, normalZ;
	private float pointX, pointY, pointZ;

	public SlantedPlaneClip(float p_left, float p_right, float p_top, float p_bottom, float p_pointX, float p_pointY, float p_pointZ, float p_pointX1, float p_pointY1, float p_pointZ1, float p_pointX2, float p_pointY2, float p_pointZ2) {
		left = p_left;
		initLeft = left;
		right = p_right;
		initRight = right;
		top = p_top;
		initTop = top;
		bottom = p_bottom;
		initBottom = bottom;
		pointX = p_pointX;
		pointY = p_pointY;
		pointZ = p_pointZ;

		// Cross product of the two edge vectors from the first point, so point order sets the
		// sign: (0,0,0), (1,0,0), (0,0,1) give (0, -1, 0).
		normalX = (p_pointY1 - p_pointY) * (p_pointZ2 - p_pointZ) - (p_pointZ1 - p_pointZ) * (p_pointY2 - p_pointY);
		normalY = (p_pointZ1 - p_pointZ) * (p_pointX2 - p_pointX) - (p_pointX1 - p_pointX) * (p_pointZ2 - p_pointZ);
		normalZ = (p_pointX1 - p_pointX) * (p_pointY2 - p_pointY) - (p_pointY1 - p_pointY) * (p_pointX2 - p_pointX);
		float d = (float)Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
		normalX /= d;
		normalY /= d;
		normalZ /= d;

		planeD = (-normalX * p_pointX - normalY * p_pointY - normalZ * p_pointZ) / normalY;
		slopeX = normalX / normalY;
		slopeZ = normalZ / normalY;
		commands = null;
	}

	// SoftBodyをクリッピングさせる
	public boolean clip(SoftBody p_softBody, int p_index) {
		if ((p_softBody.state[p_index + 4] > left) && (p_softBody.state[p_index + 4] < right) && (p_softBody.state[p_index + 6] > top) && (p_softBody.state[p_index + 6] < bottom)) {
			float d = 0.0f;

			// The plane equation over normalY. For the example normal, planeD is 0 and d equals y,
			// so a point at y -3 has d -3 and moves by d*normal to y 0.
			d = slopeX * p_softBody.state[p_index + 4] + p_softBody.state[p_index + 5] + slopeZ * p_softBody.state[p_index + 6] + planeD;

			if (d < 0.0f) { // 衝突判定
				p_softBody.state[p_index + 4] += d * normalX;
				p_softBody.state[p_index + 5] += d * normalY;
				p_softBody.state[p_index + 6] += d * normalZ;

				// Pulls offsets 7..9 toward the new position by the fraction stiffness.
				p_softBody.state[p_index + 7] += (p_softBody.state[p_index + 4] - p_softBody.state[p_index + 7]) * p_softBody.stiffness;
				p_softBody.state[p_index + 8] += (p_softBody.state[p_index + 5] - p_softBody.state[p_index + 8]) * p_softBody.stiffness;
				p_softBody.state[p_index + 9] += (p_softBody.state[p_index + 6] - p_softBody.state[p_index + 9]) * p_softBody.stiffness;

				// p_index / 10 gives the point's slot in collided, e.g. offset 30 is slot 3; a
				// point outside the box keeps its old flag.
				p_softBody.collided[p_index / 10] = true;
				return true;
			}
			p_softBody.collided[p_index / 10] = false;
		}
		return false;
	}

	// クリッピング領域を描画
	public void draw(CameraBase p_camera, Graphics3D p_g3d, Effect3D p_effect) {
		if (commands == null)
			commands = new int[31];

		int n = 0;

		commands[n++] = 0xfe000001;
		commands[n++] = 0x02040800;

		commands[n++] = (int)left;
		// Each vertex y is the plane height at that corner, each term truncated to int separately.
		commands[n++] = -(int)(left * slopeX) - (int)(top * slopeZ) - (int)planeD;
		commands[n++] = (int)top;

		commands[n++] = (int)right;
		commands[n++] = -(int)(right * slopeX) - (int)(top * slopeZ) - (int)planeD;
		commands[n++] = (int)top;

		commands[n++] = (int)right;
		commands[n++] = -(int)(right * slopeX) - (int)(top * slopeZ) - (int)planeD;
		commands[n++] = (int)top;

		commands[n++] = (int)right;
		commands[n++] = -(int)(right * slopeX) - (int)(bottom * slopeZ) - (int)planeD;
		commands[n++] = (int)bottom;

		commands[n++] = (int)right;
		commands[n++] = -(int)(right * slopeX) - (int)(bottom * slopeZ) - (int)planeD;
		commands[n++] = (int)bottom;

		commands[n++] = (int)left;
		commands[n++] = -(int)(left * slopeX) - (int)(bottom * slopeZ) - (int)planeD;
		commands[n++] = (int)bottom;

		commands[n++] = (int)left;
		commands[n++] = -(int)(left * slopeX) - (int)(bottom * slopeZ) - (int)planeD;
		commands[n++] = (int)bottom;

		commands[n++] = (int)left;
		commands[n++] = -(int)(left * slopeX) - (int)(top * slopeZ) - (int)planeD;
		commands[n++] = (int)top;

		commands[n++] = 0x00808080;
		commands[n++] = 0x00808080;
		commands[n++] = 0x00808080;
		commands[n++] = 0x00808080;

		// polytype
		commands[n++] = 0x80000000;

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
		// Moves the anchor point by (p_x, 0, p_y) and recomputes planeD, so the plane slides with
		// the box while normal and slopes stay fixed.
		planeD = (-normalX * (pointX + p_x) - normalY * pointY - normalZ * (pointZ + p_y)) / normalY;
	}
}
