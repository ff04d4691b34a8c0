package clip;

/**
 * A body's stage in PhysicsWorld's contact chain. Its markers mark the body's points with
 * cubes; apply pushes this body's points out of another body's cubes.
 */
public class ContactStage extends ClipStage {

	/**
	 * Marks each of the given points (state offsets) with a cube of the given half size.
	 */
	public ContactStage(SoftBody body, int[] points, float halfSize) {
		this.body = body;
		float[] halfSizes = new float[points.length];
		for (int i = 0; i < points.length; i++) {
			halfSizes[i] = halfSize;
		}
		markers = new MarkerRenderer(body, halfSizes, new float[points.length * 3], points);
		update();
	}

	/**
	 * Moves the cubes to the marked points plus their offsets (markers.positions).
	 */
	public void update() {
		for (int i = 0; i < markers.indices.length; i++) {
			for (int a = 0; a < 3; a++) {
				markers.worldPositions[(i * 3) + a] = body.state[markers.indices[i] + 4 + a] + markers.positions[(i * 3) + a];
			}
		}
	}

	public void apply(MarkerRenderer other) {
		float[] state = body.state;
		for (int j = 0; j < body.particleCount * 10; j += 10) {
			for (int i = 0; i < other.indices.length; i++) {
				float h = other.halfSizes[i];
				// Picks the axis of least penetration; none when the point is outside the cube.
				int axis = -1;
				float least = h;
				float target = 0;
				for (int a = 0; a < 3; a++) {
					float d = state[j + 4 + a] - other.worldPositions[(i * 3) + a];
					if (d <= -h || d >= h) {
						axis = -1;
						break;
					}
					if (h - Math.abs(d) <= least) {
						least = h - Math.abs(d);
						axis = a;
						target = other.worldPositions[(i * 3) + a] + (d < 0 ? -h : h);
					}
				}
				if (axis >= 0) {
					state[j + 4 + axis] = target;
					state[j + 7] += (state[j + 4] - state[j + 7]) * body.stiffness;
					state[j + 8] += (state[j + 5] - state[j + 8]) * body.stiffness;
					state[j + 9] += (state[j + 6] - state[j + 9]) * body.stiffness;
					body.constrained = true;
				}
			}
		}
	}

	/**
	 * Called by PhysicsWorld on the chain's head only, so it updates every stage of the chain.
	 */
	public void reset() {
		for (ClipStage stage = this; stage != null; stage = stage.next) {
			stage.update();
		}
	}
}
