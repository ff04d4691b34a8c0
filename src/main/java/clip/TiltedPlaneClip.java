/*
 * Pushes soft-body points within an axis-aligned x–z box back onto a plane through three points,
 * and draws the plane's patch over the box. The constructor derives the unit normal and the plane
 * solved for y; clip moves points with d below zero along the normal and records each result in
 * collided. shift slides the box and plane horizontally, but draw builds its quad only once, from
 * the constructed bounds.
 */
package clip;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import engine.CameraBase;

public class TiltedPlaneClip implements Clip {
	private float initLeft;
	private float initRight;
	private float initTop;
	private float initBottom;

	private float left;
	private float right;
	private float top;
	private float bottom;
	/**
	 * Plane solved for y: on the plane y = -(slopeX*x + slopeZ*z + planeD); all three divide by
	 * normalY, so the plane must not be vertical.
	 */
	private float slopeX, slopeZ, planeD;
	private int[] commands;
	private float normalX, normalY, normalZ;
	private float pointX, pointY, pointZ;

	public TiltedPlaneClip(float p_left, float p_right, float p_top, float p_bottom, float p_pointX, float p_pointY, float p_pointZ, float p_pointX1, float p_pointY1, float p_pointZ1, float p_pointX2, float p_pointY2, float p_pointZ2) {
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

		// Cross product of the edge vectors from the first point, so point order sets its sign:
		// (0,0,0), (1,0,0), (0,0,1) give (0, -1, 0).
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

			// Plane equation over normalY. With the example normal, planeD 0 makes d equal y; a
			// point at y -3 has d -3 and moves by d*normal to y 0.
			d = slopeX * p_softBody.state[p_index + 4] + p_softBody.state[p_index + 5] + slopeZ * p_softBody.state[p_index + 6] + planeD;
			if (d < 0.0f) { // 衝突判定
				p_softBody.state[p_index + 4] += d * normalX;
				p_softBody.state[p_index + 5] += d * normalY;
				p_softBody.state[p_index + 6] += d * normalZ;

				// Pulls offsets 7..9 toward the new position by the fraction stiffness, e.g. 0.5
				// moves 0 toward 4 to 2.
				p_softBody.state[p_index + 7] += (p_softBody.state[p_index + 4] - p_softBody.state[p_index + 7]) * p_softBody.stiffness;
				p_softBody.state[p_index + 8] += (p_softBody.state[p_index + 5] - p_softBody.state[p_index + 8]) * p_softBody.stiffness;
				p_softBody.state[p_index + 9] += (p_softBody.state[p_index + 6] - p_softBody.state[p_index + 9]) * p_softBody.stiffness;
				// p_index / 10 is the point's slot in collided, e.g. offset 30 is slot 3; outside
				// the box the flag keeps its old value.
				p_softBody.collided[p_index / 10] = true;
				return true;
			}
			p_softBody.collided[p_index / 10] = false;
		}
		return false;
	}

	// クリッピング領域を描画
	public void draw(CameraBase p_camera, Graphics3D p_g3d, Effect3D p_effect) {
		// Built only on the first call, from the constructed bounds and the planeD of that moment;
		// commands is never reset, so later shifts leave the drawn quad where it was.
		if (commands == null) {
			int n = 0;

			commands = new int[31];

			commands[n++] = 0xfe000001;
			commands[n++] = 0x02040800;

			commands[n++] = (int)initLeft;
			// Each vertex y is the plane height at that corner, with every term truncated to int
			// on its own.
			commands[n++] = -(int)(initLeft * slopeX) - (int)(initTop * slopeZ) - (int)planeD;
			commands[n++] = (int)initTop;

			commands[n++] = (int)initRight;
			commands[n++] = -(int)(initRight * slopeX) - (int)(initTop * slopeZ) - (int)planeD;
			commands[n++] = (int)initTop;

			commands[n++] = (int)initRight;
			commands[n++] = -(int)(initRight * slopeX) - (int)(initTop * slopeZ) - (int)planeD;
			commands[n++] = (int)initTop;

			commands[n++] = (int)initRight;
			commands[n++] = -(int)(initRight * slopeX) - (int)(initBottom * slopeZ) - (int)planeD;
			commands[n++] = (int)initBottom;

			commands[n++] = (int)initRight;
			commands[n++] = -(int)(initRight * slopeX) - (int)(initBottom * slopeZ) - (int)planeD;
			commands[n++] = (int)initBottom;

			commands[n++] = (int)initLeft;
			commands[n++] = -(int)(initLeft * slopeX) - (int)(initBottom * slopeZ) - (int)planeD;
			commands[n++] = (int)initBottom;

			commands[n++] = (int)initLeft;
			commands[n++] = -(int)(initLeft * slopeX) - (int)(initBottom * slopeZ) - (int)planeD;
			commands[n++] = (int)initBottom;

			commands[n++] = (int)initLeft;
			commands[n++] = -(int)(initLeft * slopeX) - (int)(initTop * slopeZ) - (int)planeD;
			commands[n++] = (int)initTop;

			commands[n++] = 0x00808080;
			commands[n++] = 0x00808080;
			commands[n++] = 0x00808080;
			commands[n++] = 0x00808080;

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
		// Moves the anchor point by (p_x, 0, p_y) and recomputes planeD, so collision follows the
		// box while normal and slopes stay fixed.
		planeD = (-normalX * (pointX + p_x) - normalY * pointY - normalZ * (pointZ + p_y)) / normalY;
	}
}
