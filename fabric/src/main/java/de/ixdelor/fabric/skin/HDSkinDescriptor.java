package de.ixdelor.fabric.skin;

import net.minecraft.world.entity.player.PlayerModelType;

/**
 * Skin descriptor.
 *
 * @param url The url of the skin.
 * @param model The model of the skin.
 */
public record HDSkinDescriptor(String url, PlayerModelType model) {
}
