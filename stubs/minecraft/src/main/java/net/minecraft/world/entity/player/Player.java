// Stand-in for the game: a player, drawn with the default wide skin.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class Player extends Avatar {

    private static final Identifier DEFAULT_SKIN = Identifier.fromNamespaceAndPath("minecraft", "entity/player/wide/steve");

    private final GameProfile gameProfile;

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    public UUID getUUID() {
        return this.gameProfile.id();
    }

    @Override
    public String getName() {
        return this.gameProfile.name();
    }

    /**
     * Same default wide skin for every player, unlike the game, which uses each player's skin.
     */
    @Override
    public PlayerSkin getSkin() {
        return new PlayerSkin(new ClientAsset.ResourceTexture(DEFAULT_SKIN, DEFAULT_SKIN), null, null, PlayerModelType.WIDE, true);
    }
}
