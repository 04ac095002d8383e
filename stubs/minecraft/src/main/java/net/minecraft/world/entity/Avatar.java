// Stand-in for the game: an entity drawn with a player model and skin.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.PlayerSkin;

public abstract class Avatar extends Entity {

    public abstract String getName();

    public abstract PlayerSkin getSkin();
}
