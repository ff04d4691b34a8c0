package clip;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A car as a soft body of four wheel points on the ground, held in shape by springs.
 * Model frame: +z forward, +x left (the steering side), +y up, origin at the centre of the wheels.
 * Points: 0 rear right, 1 rear left, 2 front left, 3 front right.
 */
public class PhysicsBody {
	private static final float HALF_WIDTH = 50.0f;
	private static final float HALF_LENGTH = 125.0f;
	private static final int CENTER_HEIGHT = 50;

	/** Rest layout in the model frame, three floats a point. */
	private static final float[] REST = {
		-HALF_WIDTH, 0, -HALF_LENGTH,
		HALF_WIDTH, 0, -HALF_LENGTH,
		HALF_WIDTH, 0, HALF_LENGTH,
		-HALF_WIDTH, 0, HALF_LENGTH
	};
	/**
	 * Sides, then ends (state offsets). Each pair of springs shares no point and mirrors itself
	 * left to right, so the in-place solve pulls the car to neither side.
	 */
	private static final int[] FRAME = { 10, 20, 0, 30, 0, 10, 20, 30 };
	/** The diagonals, a mirrored pair as well. */
	private static final int[] BRACES = { 0, 20, 10, 30 };
	private static final int[] WHEELS = { 0, 10, 20, 30 };

	public SoftBody body;
	private ClipStage contact;
	private float[] matrix = new float[12];

	/**
	 * Rests at (mx, my, mz) with the velocity (vx, vy, vz) per step; stiffness is the
	 * share of its speed a point loses on each contact.
	 */
	public PhysicsBody(float mx, float my, float mz, float vx, float vy, float vz, float stiffness) {
		int count = REST.length / 3;
		float[] state = new float[count * 10];
		for (int i = 0; i < count; i++) {
			state[i * 10] = 1.0f;
			state[(i * 10) + 1] = REST[i * 3] + mx;
			state[(i * 10) + 2] = REST[(i * 3) + 1] + my;
			state[(i * 10) + 3] = REST[(i * 3) + 2] + mz;
		}
		BodyPart[] parts = new BodyPart[2];
		body = new SoftBody(state, stiffness, parts);
		parts[0] = new SpringSet(body, FRAME);
		parts[1] = new StiffSpringSet(body, BRACES);
		body.reset();
		for (int i = 0; i < count; i++) {
			state[(i * 10) + 7] -= vx;
			state[(i * 10) + 8] -= vy;
			state[(i * 10) + 9] -= vz;
		}
		contact = new ContactStage(body, WHEELS, HALF_WIDTH);
	}

	/**
	 * Joins the world: the body and its contact.
	 */
	public void addTo(PhysicsWorld world) {
		world.addBody(body);
		world.addContact(contact);
	}

	/**
	 * Places the body at rest in the transform: start, position and previous all take the
	 * transformed rest layout.
	 */
	public void applyTransform(AffineTrans t) {
		for (int i = 0; i < body.particleCount; i++) {
			float x = REST[i * 3];
			float y = REST[(i * 3) + 1];
			float z = REST[(i * 3) + 2];
			int j = i * 10;
			body.state[j + 7] = body.state[j + 4] = body.state[j + 1] = (t.m00 * x + t.m01 * y + t.m02 * z) / 4096.0f + t.m03;
			body.state[j + 8] = body.state[j + 5] = body.state[j + 2] = (t.m10 * x + t.m11 * y + t.m12 * z) / 4096.0f + t.m13;
			body.state[j + 9] = body.state[j + 6] = body.state[j + 3] = (t.m20 * x + t.m21 * y + t.m22 * z) / 4096.0f + t.m23;
		}
	}

	/**
	 * Writes the body's model transform into t (rotation in 4096 fixed point) and returns it.
	 */
	public AffineTrans moveTransform(AffineTrans t) {
		float[] m = getTransformed(matrix);
		t.m00 = (int)(m[0] * 4096.0f);
		t.m10 = (int)(m[1] * 4096.0f);
		t.m20 = (int)(m[2] * 4096.0f);
		t.m01 = (int)(m[3] * 4096.0f);
		t.m11 = (int)(m[4] * 4096.0f);
		t.m21 = (int)(m[5] * 4096.0f);
		t.m02 = (int)(m[6] * 4096.0f);
		t.m12 = (int)(m[7] * 4096.0f);
		t.m22 = (int)(m[8] * 4096.0f);
		t.m03 = (int)m[9];
		t.m13 = (int)m[10];
		t.m23 = (int)m[11];
		return t;
	}

	/**
	 * Fills m[0..8] with the unit rotation column by column (model x, y, z axes in the world) and
	 * m[9..11] with the centre of the wheels; returns m.
	 */
	public float[] getTransformed(float[] m) {
		float[] s = body.state;
		// Forward: rear to front on both sides; left: right to left at both ends.
		float zx = (s[34] - s[4]) + (s[24] - s[14]);
		float zy = (s[35] - s[5]) + (s[25] - s[15]);
		float zz = (s[36] - s[6]) + (s[26] - s[16]);
		float xx = (s[14] - s[4]) + (s[24] - s[34]);
		float xy = (s[15] - s[5]) + (s[25] - s[35]);
		float xz = (s[16] - s[6]) + (s[26] - s[36]);
		float l = (float)Math.sqrt(zx * zx + zy * zy + zz * zz);
		zx /= l;
		zy /= l;
		zz /= l;
		// Up is forward cross left, then left is up cross forward.
		float yx = zy * xz - zz * xy;
		float yy = zz * xx - zx * xz;
		float yz = zx * xy - zy * xx;
		l = (float)Math.sqrt(yx * yx + yy * yy + yz * yz);
		yx /= l;
		yy /= l;
		yz /= l;
		m[0] = yy * zz - yz * zy;
		m[1] = yz * zx - yx * zz;
		m[2] = yx * zy - yy * zx;
		m[3] = yx;
		m[4] = yy;
		m[5] = yz;
		m[6] = zx;
		m[7] = zy;
		m[8] = zz;
		m[9] = (s[4] + s[14] + s[24] + s[34]) * 0.25f;
		m[10] = (s[5] + s[15] + s[25] + s[35]) * 0.25f;
		m[11] = (s[6] + s[16] + s[26] + s[36]) * 0.25f;
		return m;
	}

	/**
	 * The camera's look-at point in the car's frame, a new vector each call.
	 */
	public Vector3D getCenter() {
		return new Vector3D(0, CENTER_HEIGHT, 0);
	}
}
