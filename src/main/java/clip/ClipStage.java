/*
 * Abstract stage linked through next, each holding a MarkerRenderer and a SoftBody.
 */
package clip;

public abstract class ClipStage {
	public MarkerRenderer markers;
	public ClipStage next = null;
	public SoftBody body;

	public abstract void update();

	public abstract void apply(MarkerRenderer other);

	public abstract void reset();
}
