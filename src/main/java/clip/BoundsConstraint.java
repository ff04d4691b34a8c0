/*
 * Pushes particles out of an axis-aligned rectangle in the XZ plane to one chosen edge, and
 * outlines that rectangle at height zero. PhysicsWorld calls clip for each particle. SpatialGrid
 * calls shift first to move the rectangle to a cell's world position, so a single instance can
 * serve several cells.
 */
package clip;

public class BoundsConstraint implements Clip{
	public static final short MODE_MIN_X = 0;
	public static final short MODE_MAX_X = 1;
	public static final short MODE_MIN_Z = 2;
	public static final short MODE_MAX_Z = 3;
	/**
	 * Picks which edge a particle inside the rectangle is moved to; a value other than the four
	 * modes moves nothing but still damps the particle.
	 */
	private short mode = MODE_MIN_X;
	/**
	 * Bounds as constructed; shift offsets from these, so repeated shifts never accumulate.
	 */
	private float initialMinX;
	private float initialMaxX;
	private float initialMinZ;
	private float initialMaxZ;
	private float minX;
	private float maxX;
	private float minZ;
	private float maxZ;
	private int[] commands;
	
	public BoundsConstraint(float minX, float maxX, float minZ, float maxZ, short mode){
		this.minX = minX;
		this.initialMinX = minX;
		this.maxX = maxX;
		this.initialMaxX = maxX;
		this.minZ = minZ;
		this.initialMinZ = minZ;
		this.maxZ = maxZ;
		this.initialMaxZ = maxZ;
		this.mode = mode;
		this.commands = null;
	}
	
	public boolean clip(SoftBody body, int particle){
		// Strict comparisons mean a particle lying exactly on an edge counts as outside. Example:
		// with bounds x 0..100 and z 0..100 in MODE_MIN_X, a particle at x 30, z 50 ends at x 0.
		if (body.state[particle + 4] > minX && body.state[particle + 4] < maxX &&
			body.state[particle + 6] > minZ && body.state[particle + 6] < maxZ){
			switch (mode){
				case MODE_MIN_X:
					body.state[particle + 4] = minX;
					break;
				case MODE_MAX_X:
					body.state[particle + 4] = maxX;
					break;
				case MODE_MIN_Z:
					body.state[particle + 6] = minZ;
					break;
				case MODE_MAX_Z:
					body.state[particle + 6] = maxZ;
					break;
			}
			// Pulling the previous position toward the current one by stiffness removes velocity:
			// at stiffness 1 the next Verlet step carries none.
			body.state[particle + 7] += (body.state[particle + 4] - body.state[particle + 7]) * body.stiffness;
			body.state[particle + 8] += (body.state[particle + 5] - body.state[particle + 8]) * body.stiffness;
			body.state[particle + 9] += (body.state[particle + 6] - body.state[particle + 9]) * body.stiffness;
			body.constrained = true;
			// Returns false even after a push, so PhysicsWorld keeps testing the remaining
			// constraints on this particle.
			return false;
		}
		return false;
	}
	
	public void draw(engine.CameraBase camera, com.mascotcapsule.micro3d.v3.Graphics3D graphics, com.mascotcapsule.micro3d.v3.Effect3D effect){
		if (commands == null){
			// Holds 31 words: two header words, four segments of two endpoints with three
			// coordinates each, four colours and one footer. It is filled again on each draw so
			// shifted bounds show.
			commands = new int[31];
		}
		int j = 0;
		commands[j++] = -33554431; //header
		commands[j++] = 33818624;
		
		//wall 1
		commands[j++] = (int)minX;
		commands[j++] = 0;
		commands[j++] = (int)minZ;
		commands[j++] = (int)maxX;
		commands[j++] = 0;
		commands[j++] = (int)minZ;
		
		//wall 2
		commands[j++] = (int)maxX;
		commands[j++] = 0;
		commands[j++] = (int)minZ;
		commands[j++] = (int)maxX;
		commands[j++] = 0;
		commands[j++] = (int)maxZ;
		
		
		commands[j++] = (int)maxX;
		commands[j++] = 0;
		commands[j++] = (int)maxZ;
		commands[j++] = (int)minX;
		commands[j++] = 0;
		commands[j++] = (int)maxZ;
		
		commands[j++] = (int)minX;
		commands[j++] = 0;
		commands[j++] = (int)maxZ;
		commands[j++] = (int)minX;
		commands[j++] = 0;
		commands[j++] = (int)minZ;
		
		commands[j++] = 128 << 16; //RGB
		commands[j++] = 128 << 16; //RGB
		commands[j++] = 128 << 16; //RGB
		commands[j++] = 128 << 16; //RGB
		commands[j++] = 0x80000000; //footer
		com.mascotcapsule.micro3d.v3.Texture texture = null;
		camera.layout.setAffineTrans(camera.view);
		graphics.drawCommandList(texture, 0, 0, camera.layout, effect, commands);
	}
	
	public void shift(int x, int z){
		minX = initialMinX + x;
		maxX = initialMaxX + x;
		minZ = initialMinZ + z;
		maxZ = initialMaxZ + z;
	}
}
