/*
 * Hooks player rendering at two points. At the end of extractRenderState it copies the team tag
 * for the player's UUID into the render state and swaps in a loaded HD skin. At the start of
 * submitNameDisplay it draws that tag as a smaller label above the vanilla name tag. Extraction
 * has to fill the state before submission reads it, and the tag is null whenever the mod instance
 * is not yet set.
 */
package de.ixdelor.fabric.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixdelor.fabric.IxdeLor;
import de.ixdelor.fabric.render.IxdeLorPlayerRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin
{

    @Unique
    private static final float ixdelor$VANILLA_LABEL_SCALE = 0.025f;

    @Unique
    private static final float ixdelor$TEAM_TAG_SCALE = 0.5f;

    /**
     * Added to the fixed 0.5 above the name-tag attachment, lifting the tag 0.9 blocks above it.
     */
    @Unique
    private static final double ixdelor$TEAM_TAG_HEIGHT = 0.4;

    /**
     * Because the y axis is flipped by the negative scale, a negative offset moves the tag up 10
     * text units, clearing the extra ears.
     */
    @Unique
    private static final int ixdelor$EXTRA_EARS_Y_OFFSET = -10;

    @Unique
    private static final int ixdelor$TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Alpha 0x80 gives half-transparent white for the pass that shows through walls.
     */
    @Unique
    private static final int ixdelor$SEE_THROUGH_TEXT_COLOR = 0x80FFFFFF;

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void ixdelor$extractRenderState(Avatar player, AvatarRenderState state, float tickDelta, CallbackInfo callbackInfo)
    {
        IxdeLor instance = IxdeLor.getInstance();
        // The setter runs on every extraction, even with null, so the state always reflects this
        // frame's lookup rather than an earlier one.
        Component teamTag = instance == null ? null : instance.getTeamTagStorage().getTag(player.getUUID());
        ((IxdeLorPlayerRenderState) state).ixdelor$setTeamTag(teamTag);
        // A player's loaded HD skin replaces the vanilla one.
        if (instance != null && player instanceof Player playerEntity) {
            // The vanilla skin is passed in and whatever applyIfLoaded returns becomes the
            // rendered skin.
            state.skin = instance.getSkinService().applyIfLoaded(playerEntity.getGameProfile(), state.skin);
        }
    }

    @Inject(method = "submitNameDisplay(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V", at = @At("HEAD"))
    private void ixdelor$renderTeamTag(AvatarRenderState state, PoseStack matrices, SubmitNodeCollector queue,
                                       CameraRenderState camera, CallbackInfo callbackInfo)
    {
        Component teamTag = ((IxdeLorPlayerRenderState) state).ixdelor$getTeamTag();
        // Nothing is drawn without a tag, for discrete (crouching) players, or when no vanilla
        // name tag or attachment point exists.
        if (teamTag == null || state.isDiscrete || state.nameTagAttachment == null || state.nameTag == null) {
            return;
        }

        // Push and pop keep these transforms from leaking into the vanilla name display, which
        // runs after this head injection.
        matrices.pushPose();
        matrices.translate(
                state.nameTagAttachment.x,
                state.nameTagAttachment.y + 0.5 + AvatarRendererMixin.ixdelor$TEAM_TAG_HEIGHT,
                state.nameTagAttachment.z
        );
        // Rotating by the camera orientation makes the label face the viewer.
        matrices.mulPose(camera.orientation);

        Minecraft client = Minecraft.getInstance();
        // 0.025 × 0.5 gives 0.0125 world units per text unit; negating y keeps the text upright.
        float labelScale = AvatarRendererMixin.ixdelor$VANILLA_LABEL_SCALE * AvatarRendererMixin.ixdelor$TEAM_TAG_SCALE;
        matrices.scale(labelScale, -labelScale, labelScale);

        // Centres the text, e.g. a width of 40 puts x at -20.
        float x = -client.font.width(teamTag) / 2.0f;
        float y = state.showExtraEars ? AvatarRendererMixin.ixdelor$EXTRA_EARS_Y_OFFSET : 0.0f;

        // With an opacity of 0.25 this gives (int) 63.75 = 63, shifted to 0x3F000000, a
        // translucent black background.
        int backgroundColor = (int) (client.options.getBackgroundOpacity(0.25f) * 255.0F) << 24;
        // The see-through pass draws the background and faded text visible through blocks; the
        // normal pass then draws opaque white text with emissive light and no background.
        queue.submitText(
                matrices,
                x,
                y,
                teamTag.getVisualOrderText(),
                false,
                Font.DisplayMode.SEE_THROUGH,
                state.lightCoords,
                AvatarRendererMixin.ixdelor$SEE_THROUGH_TEXT_COLOR,
                backgroundColor,
                0
        );
        queue.submitText(
                matrices,
                x,
                y,
                teamTag.getVisualOrderText(),
                false,
                Font.DisplayMode.NORMAL,
                LightCoordsUtil.lightCoordsWithEmission(state.lightCoords, 2),
                AvatarRendererMixin.ixdelor$TEXT_COLOR,
                0,
                0
        );

        matrices.popPose();
    }

}
