/*
 * Force that adds a constant vector for particles whose current x and z lie strictly inside a
 * rectangle; it is always active, and its update and step do nothing.
 */
package clip;

public class WindZone extends Force{
	private float minX;
	private float maxX;
	private float minZ;
	private float maxZ;
	private float forceX;
	private float forceY;
	private float forceZ;
	
	public WindZone(float minX, float maxX, float minZ, float maxZ, float forceX, float forceY, float forceZ){
		this.minX = minX;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxZ = maxZ;
		this.forceX = forceX;
		this.forceY = forceY;
		this.forceZ = forceZ;
	}
	
	public void update(){
		
	}
	
	public boolean isActive(){
		return true;
	}
	
	public float[] applyForce(SoftBody body, int particle, float[] result){
		if (body.state[particle + 4] > minX && body.state[particle + 4] < maxX &&
			body.state[particle + 6] > minZ && body.state[particle + 6] < maxZ){
			// Adds to the caller's result rather than overwriting it, so several forces can sum
			// into one array.
			result[0] += forceX;
			result[1] += forceY;
			result[2] += forceZ;
		}
		return result;
	}
	
	public void step(long time){
		
	}
}
