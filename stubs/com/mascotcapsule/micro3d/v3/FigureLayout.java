/*
 * Stand-in for the phone's 3D API (no registry serves it): only the members the game calls.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans trans;
    private int near, far, angle, width, height, centerX, centerY;

    public FigureLayout() {
    }

    public void setAffineTrans(AffineTrans trans) {
        this.trans = trans;
    }

    /** Parallel projection of the given width and height. */
    public void setParallelSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Perspective projection: near and far planes, field of view (4096 per turn). */
    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }
}
