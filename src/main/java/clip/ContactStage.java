package clip;

/**
 * A body's stage in PhysicsWorld's contact chain. Its context marks the body's points with
 * cubes; apply pushes this body's points out of another body's cubes.
 */
public class ContactStage extends ClipStage {

	/**
	 * Marks each of the given points (state offsets) with a cube of the given half size.
	 */
	public ContactStage(SoftBody body, int[] points, float halfSize) {
		vertices = body;
		float[] halfSizes = new float[points.length];
		for (int i = 0; i < points.length; i++) {
			halfSizes[i] = halfSize;
		}
		context = new MarkerRenderer(body, halfSizes, new float[points.length * 3], points);
		update();
	}

	/**
	 * Moves the cubes to the marked points plus their offsets (context.positions).
	 */
	public void update() {
		for (int i = 0; i < context.indices.length; i++) {
			for (int a = 0; a < 3; a++) {
				context.worldPositions[(i * 3) + a] = vertices.state[context.indices[i] + 4 + a] + context.positions[(i * 3) + a];
			}
		}
	}

	public void apply(MarkerRenderer p_renderer) {
		float[] state = vertices.state;
		for (int j = 0; j < vertices.particleCount * 10; j += 10) {
			for (int i = 0; i < p_renderer.indices.length; i++) {
				float h = p_renderer.halfSizes[i];
				// Picks the axis of least penetration; none when the point is outside the cube.
				int axis = -1;
				float least = h;
				float target = 0;
				for (int a = 0; a < 3; a++) {
					float d = state[j + 4 + a] - p_renderer.worldPositions[(i * 3) + a];
					if (d <= -h || d >= h) {
						axis = -1;
						break;
					}
					if (h - Math.abs(d) <= least) {
						least = h - Math.abs(d);
						axis = a;
						target = p_renderer.worldPositions[(i * 3) + a] + (d < 0 ? -h : h);
					}
				}
				if (axis >= 0) {
					state[j + 4 + axis] = target;
					state[j + 7] += (state[j + 4] - state[j + 7]) * vertices.stiffness;
					state[j + 8] += (state[j + 5] - state[j + 8]) * vertices.stiffness;
					state[j + 9] += (state[j + 6] - state[j + 9]) * vertices.stiffness;
					vertices.constrained = true;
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
