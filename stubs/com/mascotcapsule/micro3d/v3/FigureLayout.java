/*
 * Stand-in for the phone's 3D API (no registry serves it): only the members the game calls.
 * Nothing is drawn, so the layout keeps nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    public FigureLayout() {
    }

    public void setAffineTrans(AffineTrans trans) {
    }

    /** Parallel projection of the given width and height. */
    public void setParallelSize(int width, int height) {
    }

    /** Perspective projection: near and far planes, field of view (4096 per turn). */
    public void setPerspective(int near, int far, int angle) {
    }

    public void setCenter(int x, int y) {
    }
}
