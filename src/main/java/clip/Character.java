/*
 * Turns speed, steer and jump input into pushes on a PhysicsBody's points, then moves the main
 * model to the body's transform and tracks progress along an optional waypoint list. The input
 * methods only set speed, steer and air time, and update applies them. They must therefore be
 * called before update each frame, and update clears steer afterwards. Positions are read from the
 * body's state array at slots 4, 14, 24 and 34 onward. The tuning values are static, so every
 * Character shares them.
 */
package clip;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;
import engine.CameraBase;
import engine.SceneNode;

import javax.microedition.lcdui.Display;

public class Character {
    
    private SceneNode mainModel;
    private SceneNode shadowModel;
    
    private PhysicsBody physics;
    
    private float driveX;
    private float driveY;
    private float driveZ;
    
    private float speed;
    private float steer;
    
    /**
     * accelerate adds 2 × DECEL_STEP = 0.0175 per call and update removes 0.00875 per frame, so
     * holding accelerate gains 0.00875 per frame and takes about 103 frames from rest to pass
     * MAX_SPEED.
     */
    private static float MAX_SPEED     = 0.9f;
    private static float SPEED_BOOST   = 1.0f;
    private static int   AIR_TIME      = 40;
    /**
     * Jump state is each Character's own.
     */
    private int          airFramesLeft = 0;
    /**
     * updateJump turns one pending jump into AIR_TIME frames only once the current air time is
     * used up, so queued jumps run back to back rather than stacking.
     */
    private int          pendingJumps  = 0;
    private static float DECEL_STEP    = 0.00875f;
    private static float STEER_AMOUNT  = 0.4f;
    private static float BODY_STIFFNESS = 0.2f;
    
    /**
     * Must be set whenever vibrationEnabled is true, because update calls vibrate for 100 ms on
     * each frame the body is constrained.
     */
    public static Display display;
    public static boolean vibrationEnabled;
    
    /**
     * x, y, z triples, of which only x and z are read; the length must be a multiple of 3 because
     * update reads index + 2.
     */
    int[] waypoints;
    int waypointIndex = 0;
    boolean facingForward = true;

    public Character(float mx, float my, float mz, 
            float vx, float vy, float vz, 
            SceneNode mainModel, SceneNode shadowModel) {
        
        this.mainModel = mainModel;
        this.shadowModel = shadowModel;
        
        physics = new PhysicsBody(mx, my, mz, vx, vy, vz, BODY_STIFFNESS);
        
        steer = 0.0f;
        speed = 0.0f;
        
        driveX = 0.0f;
        driveY = 0.0f;
        driveZ = 0.0f;
        
        physics.body.setVisible(true);
    }
    
    public void addTo(PhysicsWorld world) {
        physics.addTo(world);
    }
    
    /**
     * Can overshoot MAX_SPEED by one step, up to 0.9175. A negative speed is cut straight to zero,
     * so accelerating while reversing stops the body at once instead of climbing through zero.
     */
    public void accelerate(long dt) {
        if (speed < MAX_SPEED) {
            speed += 2.0f * DECEL_STEP;
        }

        if (speed < 0) {
            speed = 0.0f;
        }
    }

    public void updateJump() {
        if (airFramesLeft <= 0 && pendingJumps > 0) {
            airFramesLeft = AIR_TIME;
            pendingJumps--;
        }
    }

    public void setPendingJumps(int count) {
        pendingJumps = count;
    }

    public int getPendingJumps() {
        return pendingJumps;
    }

    public void decelerate(long dt) {
        if (speed > -MAX_SPEED) {
            speed -= 2.0f * DECEL_STEP;
        }
    }

    /**
     * steer lasts one frame, since update resets it to zero, so this must be called on every frame
     * the turn should last.
     */
    public void steerLeft(long dt) {
        steer = STEER_AMOUNT;
    }
    
    public void steerRight(long dt) {
        steer = -STEER_AMOUNT;
    }
    
    public void update(long dt) {
        mainModel.setTransform(physics.moveTransform(mainModel.getTransform()));
        
        if (airFramesLeft > 0 && shadowModel != null){
            shadowModel.setTransform(mainModel.getTransform());
        }

        // Blends the forward axis (slot 34 minus slot 4) with the side axis (slot 14 minus slot 4)
        // by steer. For example, steer 0.4 gives 0.6 × forward + 0.4 × side.
        driveX = ((physics.body.state[34]) - (physics.body.state[4])) * (1.0f - Math.abs(steer)) + (physics.body.state[14] - physics.body.state[4]) * steer;
        driveY = ((physics.body.state[35]) - (physics.body.state[5])) * (1.0f - Math.abs(steer)) + (physics.body.state[15] - physics.body.state[5]) * steer;
        driveZ = ((physics.body.state[36]) - (physics.body.state[6])) * (1.0f - Math.abs(steer)) + (physics.body.state[16] - physics.body.state[6]) * steer;
        
        // Rescales the blended direction to length speed, so a negative speed pushes backwards.
        float scale = speed / (float) Math.sqrt((driveX * driveX) + (driveY * driveY) + (driveZ * driveZ));
        driveX *= scale;
        driveY *= scale;
        driveZ *= scale;
        
        // Only points whose collided flag is set receive dt × drive, here the points at slots 24
        // and 34.
        if (physics.body.collided[2]) {
            physics.body.state[24] += dt * driveX;
            physics.body.state[25] += dt * driveY;
            physics.body.state[26] += dt * driveZ;
        }
        
        if (physics.body.collided[3]) {
            physics.body.state[34] += dt * driveX;
            physics.body.state[35] += dt * driveY;
            physics.body.state[36] += dt * driveZ;
        }
        
        // During air time speed is held at SPEED_BOOST, above MAX_SPEED. Afterwards it decays by
        // DECEL_STEP per frame toward zero and stops there.
        if (airFramesLeft > 0) {
            speed = SPEED_BOOST;
            airFramesLeft--;
        } else {
            if (speed > 0) {
                 speed = Math.max(speed - DECEL_STEP, 0.0f);
            }

            if (speed < 0) {
                 speed = Math.min(speed + DECEL_STEP, 0.0f);
            }
        }
        
        
        
        steer = 0.0f;
        
        // BEGIN WAYPOINT DETECTION
        if (waypoints != null && waypointIndex < waypoints.length) {
            float getWaypointX = waypoints[waypointIndex] - (physics.body.state[4]);
            float getWaypointZ = waypoints[waypointIndex + 2] - (physics.body.state[6]);
            
            float targetX = (physics.body.state[34]) - (physics.body.state[4]);
            float targetZ = (physics.body.state[36]) - (physics.body.state[6]);
            
            float getWaypointScale = 1.0f / (float) Math.sqrt((getWaypointX * getWaypointX) + (getWaypointZ * getWaypointZ));
            
            getWaypointX *= getWaypointScale;
            getWaypointZ *= getWaypointScale;
            
            float targetScale = 1.0f / (float) Math.sqrt((targetX * targetX) + (targetZ * targetZ));
            
            targetX *= targetScale;
            targetZ *= targetScale;
            
            // Both x–z directions were scaled to unit length, so this sum is a cosine; below −0.5
            // the waypoint lies more than 120 degrees off the heading.
            if ((getWaypointX * targetX) + (getWaypointZ * targetZ) < -0.5f) {
                facingForward = false;
            } else {
                facingForward = true;
            }
            
            // A waypoint counts as reached inside a square 2000 units wide centred on it, with
            // position truncated to int; the index then steps to the next triple.
            if (Math.abs(((int) physics.body.state[4]) - waypoints[waypointIndex]) < 1000 &&
                    Math.abs(((int) physics.body.state[6]) - waypoints[waypointIndex + 2]) < 1000) {
                waypointIndex += 3;
            }
        }
        // END WAYPOINT DETECTION
        
        if (vibrationEnabled) {
            if (physics.body.constrained) {
                display.vibrate(100);
            }
        }
    }

    /**
     * Gives a point half a forward-axis length behind the first point, computed per axis as p0 −
     * 0.5 × (p3 − p0). The result is written into the caller's vector, which is also returned.
     */
    public Vector3D getPosition(Vector3D position) {
        position.set((int) (physics.body.state[4] - 0.5f * (physics.body.state[34] - physics.body.state[4])),
                (int) (physics.body.state[5] - 0.5f * (physics.body.state[35] - physics.body.state[5])),
                (int) (physics.body.state[6] - 0.5f * (physics.body.state[36] - physics.body.state[6])));
        
        return position;
    }
    
    public float[] getTransformed(float[] pt) {
        return physics.getTransformed(pt);
    }
    
    public Vector3D getCenter() {
        return physics.getCenter();
    }
    
    public void setPosition(int x, int y, int z, int angle) {
        AffineTrans transform = new AffineTrans();
        transform.setIdentity();
        transform.rotationY(angle);
        transform.m03 = x;
        transform.m13 = y;
        transform.m23 = z;
        
        physics.applyTransform(transform);
        
        // The model is moved right away so it matches the repositioned body before the next
        // update.
        mainModel.setTransform(physics.moveTransform(mainModel.getTransform()));
    }
    
    public void setWaypoints(int[] waypoints) {
        this.waypoints = waypoints;
        waypointIndex = 0;
    }
    
    public boolean isFacingForward() {
        return facingForward;
    }
    
    public boolean isPathDone() {
        return waypointIndex >= waypoints.length;
    }

    /**
     * The result is the larger of |dx| and |dz| to the current waypoint, plus 65536 for each array
     * entry still ahead. Example: with 9 entries, index 3 and offsets 500 and 200, it gives 500 +
     * 6 × 65536 = 393716. Needs waypoints set.
     */
    public int getWaypointDistance() {
        if (waypointIndex < waypoints.length) {
            return Math.max(Math.abs(((int) physics.body.state[4]) - waypoints[waypointIndex]),
                    Math.abs(((int) physics.body.state[6]) - waypoints[waypointIndex + 2])) +
                    (waypoints.length - waypointIndex) * 65536;
        }
        
        return 0;
    }
    
    public void render(CameraBase camera, Graphics3D graphics, Effect3D effect) {
        mainModel.render(camera, graphics, effect);

        if (airFramesLeft > 0 && shadowModel != null){
            shadowModel.render(camera, graphics, effect);
        }
    }

}
