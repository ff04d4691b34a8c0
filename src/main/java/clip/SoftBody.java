/*
 * Holds one body's particles in a flat float array that the world and constraints read and write
 * in place, along with per-particle collision flags and attached parts. reset returns particles to
 * their start positions at rest, and copy makes an independent duplicate. render draws each
 * particle as a point and then draws its parts.
 */
package clip;

public class SoftBody {
	public SoftBody next;
	private BodyPart[] parts;
	//ten floats per particle: 1-3 start position, 4-6 current position, 7-9 previous position
	public float[] state;
	public float stiffness;
	public int particleCount; //state array length / 10
	public boolean[] collided;
	public boolean constrained;
	private boolean active;
	private boolean visible = false;
	
	private int[] commandBuffer;
	
	public SoftBody(float[] state, float stiffness, BodyPart[] parts){
		this.next = null;
		this.parts = parts;
		this.state = state;
		this.stiffness = stiffness;
		this.particleCount = state.length / 10;
		this.collided = new boolean[this.particleCount];
		this.active = true;
		this.commandBuffer = null;
	}
	
	/**
	 * Current and previous both take the start position, so the next step starts with zero
	 * velocity. Unlike updateParts, this method, copy and render need parts to be non-null.
	 */
	public void reset(){
		for (int i = 0; i < particleCount; i++){
			state[(i * 10) + 7] = state[(i * 10) + 4] = state[(i * 10) + 1];
			state[(i * 10) + 8] = state[(i * 10) + 5] = state[(i * 10) + 2];
			state[(i * 10) + 9] = state[(i * 10) + 6] = state[(i * 10) + 3];
			collided[i] = false;
		}
		for (int i = 0; i < parts.length; i++){
			parts[i].reset();
		}
	}
	
	/**
	 * Resets this body and only the next one in the list, not the rest of the chain.
	 */
	public void resetChain(){
		reset();
		if (next != null){
			next.reset();
		}
	}
	
	/**
	 * With previous equal to current, the next Verlet step carries no velocity.
	 */
	public void savePrevious(){
		for (int i = 0; i < particleCount; i++){
			state[(i * 10) + 7] = state[(i * 10) + 4];
			state[(i * 10) + 8] = state[(i * 10) + 5];
			state[(i * 10) + 9] = state[(i * 10) + 6];
		}
	}
	
	public void updateParts(){
		if (parts != null){
			for (int i = 0; i < parts.length; i++){
				parts[i].update();
			}
		}
	}
	
	public SoftBody copy(){
		BodyPart[] parts = null;
		float[] state = new float[this.state.length];
		for (int i = 0; i < this.state.length; i++){
			state[i] = this.state[i];
		}
		// The new body gets the parts array before it is filled, so each copyFor can receive the
		// new body. The copy starts unlinked, active and hidden.
		parts = new BodyPart[this.parts.length];
		SoftBody result = new SoftBody(state, stiffness, parts);
		for (int i = 0; i < this.parts.length; i++){
			parts[i] = this.parts[i].copyFor(result);
		}
		return result;
	}
	
	public boolean isActive(){
		return active;
	}
	
	public void setActive(boolean b){
		this.active = b;
	}
	
	public boolean isVisible(){
		return visible;
	}
	
	public void setVisible(boolean b){
		this.visible = b;
	}
	
	public void render(engine.CameraBase camera, com.mascotcapsule.micro3d.v3.Graphics3D gl, com.mascotcapsule.micro3d.v3.Effect3D et){
		if (commandBuffer == null){
			int j = 0;
			// Needs two header words, three coordinates and one colour per particle, and one
			// footer, so five particles need 23.
			commandBuffer = new int[3 + particleCount + (particleCount * 3)];
			commandBuffer[j++] = -33554431; //header
			commandBuffer[j++] = 0x1000800 | (particleCount << 16);
			for (int i = 0; i < particleCount; i++){
				commandBuffer[j++] = (int)state[(i * 10) + 4];
				commandBuffer[j++] = (int)state[(i * 10) + 5];
				commandBuffer[j++] = (int)state[(i * 10) + 6];
			}
			for (int i = 0; i < particleCount; i++){
				commandBuffer[j++] = 255 << 16 | 255 << 8; //RGB
			}
			commandBuffer[j++] = 0x80000000; //footer
		}
		// Later calls rewrite only the coordinates after the two header words; particleCount is
		// fixed, so the layout built above stays valid.
		int j = 2;
		for (int i = 0; i < particleCount; i++){
			commandBuffer[j++] = (int)state[(i * 10) + 4];
			commandBuffer[j++] = (int)state[(i * 10) + 5];
			commandBuffer[j++] = (int)state[(i * 10) + 6];
		}
		com.mascotcapsule.micro3d.v3.Texture texture = null;
		camera.layout.setAffineTrans(camera.view);
		gl.drawCommandList(texture, 0, 0, camera.layout, et, commandBuffer);
		for (int i = 0; i < parts.length; i++){
			parts[i].render(camera, gl, et);
		}
	}
}
