package clip;

import engine.SceneNode;

/** Wraps the scene node to maintain a link between the physical and visual representations. */
public class ActorWrapper {
	
	private PhysicsBody physics;
	private SceneNode visual;

	public ActorWrapper(float mx, float my, float mz, 
			float vx, float vy, float vz, 
			SceneNode visual) {
		
		this.visual = visual;
		
		physics = new PhysicsBody(mx, my, mz, vx, vy, vz, 0.1f);
	}
	
	public void addTo(PhysicsWorld world) {
	    physics.addTo(world);
	}

	/**
	 * The node's transform is overwritten from the body on every update, so physics drives the
	 * visual.
	 */
	public void update(long dt) {
        visual.setTransform(physics.moveTransform(visual.getTransform()));
    }

}
