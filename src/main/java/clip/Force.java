/*
 * Base for forces linked through next; PhysicsWorld.addForce sets the world and pushes the force
 * onto the head of its list.
 */
package clip;

public abstract class Force {
	public Force next;
	private PhysicsWorld world;
	
	public Force(){
		next = null;
		world = null;
	}
	
	public void setWorld(PhysicsWorld world){
		this.world = world;
	}
	
	public abstract void update();
	public abstract float[] applyForce(SoftBody body, int particle, float[] result);
	public abstract boolean isActive();
	public abstract void step(long time);
}
