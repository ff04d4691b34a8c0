/*
 * Stand-in for the phone's 3D API (no registry serves it): only the members the game calls.
 * Rotation and scale are fixed point (4096 = 1.0); the translation m03, m13, m23 is in world units.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
    }

    public void setIdentity() {
        m00 = m11 = m22 = 4096;
        m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = 0;
    }

    /** A rotation about the y axis, angle 4096 per turn; the translation is cleared. */
    public void rotationY(int angle) {
        setIdentity();
        int s = Util3D.sin(angle);
        int c = Util3D.cos(angle);
        m00 = c;
        m02 = s;
        m20 = -s;
        m22 = c;
    }
}
