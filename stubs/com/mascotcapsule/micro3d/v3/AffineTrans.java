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

    /** A rotation about the x axis, angle 4096 per turn; the translation is cleared. */
    public void rotationX(int angle) {
        setIdentity();
        int s = Util3D.sin(angle);
        int c = Util3D.cos(angle);
        m11 = c;
        m12 = -s;
        m21 = s;
        m22 = c;
    }

    /** A rotation about the z axis, angle 4096 per turn; the translation is cleared. */
    public void rotationZ(int angle) {
        setIdentity();
        int s = Util3D.sin(angle);
        int c = Util3D.cos(angle);
        m00 = c;
        m01 = -s;
        m10 = s;
        m11 = c;
    }

    /** Copies every field of t. */
    public void set(AffineTrans t) {
        m00 = t.m00; m01 = t.m01; m02 = t.m02; m03 = t.m03;
        m10 = t.m10; m11 = t.m11; m12 = t.m12; m13 = t.m13;
        m20 = t.m20; m21 = t.m21; m22 = t.m22; m23 = t.m23;
    }

    /** this = a * b: b is applied first, then a. a or b may be this. */
    public void mul(AffineTrans a, AffineTrans b) {
        int r00 = dot(a.m00, a.m01, a.m02, b.m00, b.m10, b.m20);
        int r01 = dot(a.m00, a.m01, a.m02, b.m01, b.m11, b.m21);
        int r02 = dot(a.m00, a.m01, a.m02, b.m02, b.m12, b.m22);
        int r03 = dot(a.m00, a.m01, a.m02, b.m03, b.m13, b.m23) + a.m03;
        int r10 = dot(a.m10, a.m11, a.m12, b.m00, b.m10, b.m20);
        int r11 = dot(a.m10, a.m11, a.m12, b.m01, b.m11, b.m21);
        int r12 = dot(a.m10, a.m11, a.m12, b.m02, b.m12, b.m22);
        int r13 = dot(a.m10, a.m11, a.m12, b.m03, b.m13, b.m23) + a.m13;
        int r20 = dot(a.m20, a.m21, a.m22, b.m00, b.m10, b.m20);
        int r21 = dot(a.m20, a.m21, a.m22, b.m01, b.m11, b.m21);
        int r22 = dot(a.m20, a.m21, a.m22, b.m02, b.m12, b.m22);
        int r23 = dot(a.m20, a.m21, a.m22, b.m03, b.m13, b.m23) + a.m23;
        m00 = r00; m01 = r01; m02 = r02; m03 = r03;
        m10 = r10; m11 = r11; m12 = r12; m13 = r13;
        m20 = r20; m21 = r21; m22 = r22; m23 = r23;
    }

    /** out = this applied to the point in (x' = (m00*x + m01*y + m02*z) >> 12 + m03, ...); out may be in. */
    public Vector3D transform(Vector3D in, Vector3D out) {
        int x = dot(m00, m01, m02, in.x, in.y, in.z) + m03;
        int y = dot(m10, m11, m12, in.x, in.y, in.z) + m13;
        int z = dot(m20, m21, m22, in.x, in.y, in.z) + m23;
        out.set(x, y, z);
        return out;
    }

    /**
     * A view transform: world to eye space for an eye at position looking along the direction
     * look, with up showing upward. Eye space: x right, y up, the eye looks along -z.
     */
    public void lookAt(Vector3D position, Vector3D look, Vector3D up) {
        double fx = look.x, fy = look.y, fz = look.z;
        double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
        fx /= fl; fy /= fl; fz /= fl;
        // right = forward x up
        double rx = fy * up.z - fz * up.y;
        double ry = fz * up.x - fx * up.z;
        double rz = fx * up.y - fy * up.x;
        double rl = Math.sqrt(rx * rx + ry * ry + rz * rz);
        rx /= rl; ry /= rl; rz /= rl;
        // true up = right x forward
        double ux = ry * fz - rz * fy;
        double uy = rz * fx - rx * fz;
        double uz = rx * fy - ry * fx;
        m00 = (int) (rx * 4096); m01 = (int) (ry * 4096); m02 = (int) (rz * 4096);
        m10 = (int) (ux * 4096); m11 = (int) (uy * 4096); m12 = (int) (uz * 4096);
        m20 = (int) (-fx * 4096); m21 = (int) (-fy * 4096); m22 = (int) (-fz * 4096);
        m03 = -dot(m00, m01, m02, position.x, position.y, position.z);
        m13 = -dot(m10, m11, m12, position.x, position.y, position.z);
        m23 = -dot(m20, m21, m22, position.x, position.y, position.z);
    }

    private static int dot(int a0, int a1, int a2, int b0, int b1, int b2) {
        return (int) (((long) a0 * b0 + (long) a1 * b1 + (long) a2 * b2) >> 12);
    }
}
