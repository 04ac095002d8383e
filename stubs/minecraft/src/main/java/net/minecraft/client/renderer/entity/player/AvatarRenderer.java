// Stand-in for the game's renderer: fills a player's render state and draws the name above it.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderer {

    private static final double NAME_TAG_HEIGHT = 2.3;
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * This stub uses a fixed height and full light, while the game takes the attachment from the
     * entity and the light from the world.
     */
    public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
        state.skin = avatar.getSkin();
        state.nameTag = Component.literal(avatar.getName());
        state.nameTagAttachment = new Vec3(0, NAME_TAG_HEIGHT, 0);
        state.lightCoords = FULL_BRIGHT;
    }

    /**
     * The vanilla name itself is not printed; only what is added to it is.
     */
    public void submitNameDisplay(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                                  CameraRenderState camera) {
    }
}
