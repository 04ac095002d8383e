// Stand-in for the game: the player at the keyboard; system messages are printed as chat lines.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {

    public LocalPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[CHAT] " + message.getString());
    }
}
