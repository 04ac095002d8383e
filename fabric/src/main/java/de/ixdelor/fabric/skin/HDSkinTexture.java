package de.ixdelor.fabric.skin;

import net.minecraft.core.ClientAsset;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Loaded IxdeLor texture.
 *
 * @param body The loaded body texture.
 * @param model The player model type.
 */
public record HDSkinTexture(ClientAsset.Texture body, PlayerModelType model) {

    /**
     * Only the body texture and model are replaced. Cape and elytra come from the vanilla skin,
     * and the last flag is always false.
     */
    public PlayerSkin applyTo(final PlayerSkin original) {
        return new PlayerSkin(
                this.body,
                original.cape(),
                original.elytra(),
                this.model,
                false
        );
    }

}
