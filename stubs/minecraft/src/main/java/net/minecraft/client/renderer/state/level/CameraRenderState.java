// Stand-in for the game's renderer: the camera of a frame.
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

public class CameraRenderState {

    public final Quaternionf orientation = new Quaternionf();
}
