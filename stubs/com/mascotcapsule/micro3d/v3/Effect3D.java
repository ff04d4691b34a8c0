/*
 * Stand-in for the phone's 3D API (no registry serves it): only the members the game calls.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Effect3D(Object light, int shading, boolean transparency, Texture sphereMap) {
    }
}
