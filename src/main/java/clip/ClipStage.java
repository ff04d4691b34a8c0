package clip;

/**
 * Stages link into a chain through next, and null ends the chain.
 */
public abstract class ClipStage {
	public MarkerRenderer context;
	public ClipStage next = null;
	public SoftBody vertices;

	public abstract void update();

	public abstract void apply(MarkerRenderer p_renderer);

	public abstract void reset();
}
