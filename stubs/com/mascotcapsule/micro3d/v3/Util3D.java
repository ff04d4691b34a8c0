/*
 * Stand-in for the phone's 3D API (no registry serves it): only the members the game calls.
 */
package com.mascotcapsule.micro3d.v3;

public class Util3D {
    /** Angle 4096 per turn, result scaled by 4096. */
    public static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 2048.0) * 4096.0);
    }

    public static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 2048.0) * 4096.0);
    }
}
