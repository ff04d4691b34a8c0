/*
 * Stand-in for the phone's 3D API (no registry serves it): only the members the game calls.
 * Accepts any bytes; frames count in 1/65536 steps, and a placeholder table holds one frame.
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
    public ActionTable(byte[] data) {
    }

    public int getNumFrames(int action) {
        return 1 << 16;
    }

    public void dispose() {
    }
}
