/*
 * Owns singly linked lists of bodies, forces and contacts, plus optional world-wide and per-cell
 * constraints, and advances them in step. Each step moves active bodies by Verlet integration with
 * gravity and lets each contact pair act. It then clips particles against the world constraints
 * and the grid cells near each body, and finally updates body parts so they see settled positions.
 * The add methods push onto the head of a list.
 */
package clip;

public class PhysicsWorld {
	private int iterations = 1;
	private SoftBody bodies = null;
	private float gravityX = 0;
	private float gravityY = -4;
	private float gravityZ = 0;
	private Force forces = null;
	private Clip[] constraints = null;
	private SpatialGrid grid = null;
	private ClipStage contacts = null;
	private float[] scratch = new float[3];
	
	public PhysicsWorld(){
		
	}
	
	public void resetBodies(){
		SoftBody body = bodies;
		while (body != null){
			body.reset();
			body = body.next;
		}
	}
	
	public void step(long time){
		// Gravity scales with time squared times 0.0005: with time 20 and gravityY -4, each
		// particle moves 400 × 0.0005 × -4 = -0.8 in y this step.
		float scaledGravityX = gravityX * ((float)time * (float)time * 0.0005f);
		float scaledGravityY = gravityY * ((float)time * (float)time * 0.0005f);
		float scaledGravityZ = gravityZ * ((float)time * (float)time * 0.0005f);
		
		SoftBody body = bodies;
		while (body != null){
			if (body.isActive()){
				int j = 0;
				for (int i = 0; i < body.particleCount; i++){
					float px = body.state[j + 7];
					float py = body.state[j + 8];
					float pz = body.state[j + 9];
					
					// In this Verlet step, previous becomes current, then current adds its old
					// displacement. Example: x 10 with previous 8 gives previous 10 and x 12 plus
					// gravity.
					body.state[j + 7] = body.state[j + 4];
					body.state[j + 8] = body.state[j + 5];
					body.state[j + 9] = body.state[j + 6];
					
					body.state[j + 4] += body.state[j + 4] - px + scaledGravityX;
					body.state[j + 5] += body.state[j + 5] - py + scaledGravityY;
					body.state[j + 6] += body.state[j + 6] - pz + scaledGravityZ;
					
					j += 10;
				}
				// Cleared every step so only this step's bounds pushes set it.
				body.constrained = false;
			}
			
			body = body.next;
		}
		
		if (contacts != null)
			contacts.reset();
		ClipStage contact = contacts;
		// The inner loop starts after the outer entry, so each unordered pair is visited once.
		// apply runs only when both bodies are active and their first particles lie within 1000 of
		// each other in x and z.
		while (contact != null && contact.next != null){
			ClipStage contactOther = contact.next;
			while (contactOther != null){
				if (contact.body.isActive() && contactOther.body.isActive() &&
					Math.abs(contact.body.state[4] - contactOther.body.state[4]) < 1000 && 
					Math.abs(contact.body.state[6] - contactOther.body.state[6]) < 1000){
					contact.apply(contactOther.markers);
				}
				contactOther = contactOther.next;
			}
			contact = contact.next;
		}
		
		body = bodies;
		
		if (constraints != null){
			while (body != null){
				// Only bodies that are both active and visible are tested. A constraint returning
				// true skips the rest for that particle, so array order decides precedence.
				if (body.isActive() && body.isVisible()){
					int j = 0;
					for (int i = 0; i < body.particleCount; i++){
						for (int c = 0; c < constraints.length; c++){
							if (constraints[c].clip(body, j)){
								break;
							}
						}
						j += 10;
					}
				}
				
				body = body.next;
			}
		}
		
		if (grid != null){
			body = bodies;
			while (body != null){
				if (body.isActive()){
					// Visits the cells within 500 of the body's first particle in x and z, and
					// clips every particle of the body against each cell's constraints.
					grid.setRegion((int)body.state[4], (int)body.state[6], 500);
					while (!grid.isDone()){
						Clip[] constraints = grid.nextCell();
						int j = 0;
						for (int i = 0; i < body.particleCount; i++){
							for (int c = 0; c < constraints.length; c++){
								if (constraints[c].clip(body, j)){
									break;
								}
							}
							j += 10;
						}
					}
				}
				
				body = body.next;
			}
		}
		
		body = bodies;
		while (body != null){
			if (body.isActive()){
				body.updateParts();
			}
			
			body = body.next;
		}
	}
	
	public void addForce(Force force){
		if (force != null){
			force.setWorld(this);
			force.next = forces;
		}
		// Passing null clears the whole list, because the head is set to it.
		forces = force;
	}
	
	public void removeForce(Force force){
		if (forces == null || force == null){
			return;
		}
		// After unlinking the head, the scan continues from the new head and unlinks one later
		// occurrence too.
		if (forces == force){
			forces = forces.next;
		}
		Force current = forces;
		while (current != null){
			if (current.next == force){
				current.next = current.next.next;
				return;
			}
			current = current.next;
		}
	}
	
	public void addBody(SoftBody body){
		if (body != null){
			body.next = bodies;
		}
		// As with addForce, passing null empties the list.
		bodies = body;
	}
	
	public void removeBody(SoftBody body){
		if (bodies == null || body == null){
			return;
		}
		if (bodies == body){
			bodies = bodies.next;
		}
		SoftBody current = bodies;
		while (current != null){
			if (current.next == body){
				current.next = current.next.next;
				return;
			}
			current = current.next;
		}
	}
	
	public void addContact(ClipStage contact){
		if (contact != null){
			contact.next = contacts;
		}
		contacts = contact;
	}
	
	public void removeContact(ClipStage contact){
		if (contacts == null || contact == null){
			return;
		}
		if (contacts == contact){
			contacts = contacts.next;
		}
		ClipStage current = contacts;
		while (current != null){
			if (current.next == contact){
				current.next = current.next.next;
				return;
			}
			current = current.next;
		}
	}
	
	public void setConstraints(Clip[] constraints){
		this.constraints = constraints;
	}
	
	public void setGrid(SpatialGrid grid){
		this.grid = grid;
	}
	
	public void setGravity(float x, float y, float z){
		gravityX = x;
		gravityY = y;
		gravityZ = z;
	}
	
	public void setIterations(int iterations){
		this.iterations = iterations;
	}
	
	/**
	 * Draws bodies, then world-wide boundaries, then each contact's markers.
	 */
	public void render(engine.CameraBase camera, com.mascotcapsule.micro3d.v3.Graphics3D gl, com.mascotcapsule.micro3d.v3.Effect3D et){
		SoftBody body = bodies;
		while (body != null){
			body.render(camera, gl, et);
			body = body.next;
		}
		if (constraints != null){
			for (int i = 0; i < constraints.length; i++){
				constraints[i].draw(camera, gl, et);
			}
		}
		ClipStage contact = contacts;
		while (contact != null){
			contact.markers.render(camera, gl, et);
			contact = contact.next;
		}
	}
}
