/*
 * Stand-in for the phone's 3D API (no registry serves it): only the members the game calls.
 * Accepts any bytes (the resources are blank placeholders).
 */
package com.mascotcapsule.micro3d.v3;

public class Figure {
    public Figure(byte[] data) {
    }

    public void setTexture(Texture[] textures) {
    }

    public void setTexture(Texture texture) {
    }

    public void setPosture(ActionTable table, int action, int frame) {
    }

    public void dispose() {
    }
}
