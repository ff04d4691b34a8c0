/*
 * Attachment a soft body updates, resets, copies onto a new body and draws.
 */
package clip;

public interface BodyPart {
	void update();
	void reset();
	BodyPart copyFor(SoftBody body);
	void render(engine.CameraBase camera, com.mascotcapsule.micro3d.v3.Graphics3D gl, com.mascotcapsule.micro3d.v3.Effect3D et);
}
