// Stand-in for the game's renderer: what is drawn of a player in one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderState {

    public PlayerSkin skin;
    public Component nameTag;
    public Vec3 nameTagAttachment;
    public boolean isDiscrete;
    public boolean showExtraEars;
    public int lightCoords;
}
