/*
 * Keeps particles at or above floorY, damping their velocity on contact and recording for each
 * particle whether the last test touched the floor; drawing and shifting do nothing.
 */
package clip;

public class FloorConstraint implements Clip{
	private float floorY;
	
	public FloorConstraint(float floorY){
		this.floorY = floorY;
	}
	
	public boolean clip(SoftBody body, int particle){
		if (body.state[particle + 5] < floorY){
			body.state[particle + 5] = floorY;
			body.state[particle + 7] += (body.state[particle + 4] - body.state[particle + 7]) * body.stiffness;
			body.state[particle + 8] += (body.state[particle + 5] - body.state[particle + 8]) * body.stiffness;
			body.state[particle + 9] += (body.state[particle + 6] - body.state[particle + 9]) * body.stiffness;
			// The state offset divided by ten is the particle index, so offset 30 is particle 3.
			// Returning true stops PhysicsWorld from testing later constraints on it.
			body.collided[particle / 10] = true;
			return true;
		}
		body.collided[particle / 10] = false;
		return false;
	}
	
	public void draw(engine.CameraBase camera, com.mascotcapsule.micro3d.v3.Graphics3D graphics, com.mascotcapsule.micro3d.v3.Effect3D effect){
	}
	
	public void shift(int x, int z){
		//x and z have no use
	}
}
