/*
 * Stand-in for the phone's 3D API (no registry serves it): only the members the game calls.
 * Accepts any bytes (the resources are blank placeholders).
 */
package com.mascotcapsule.micro3d.v3;

public class Texture {
    public Texture(byte[] data, boolean forModel) {
    }

    public void dispose() {
    }
}
