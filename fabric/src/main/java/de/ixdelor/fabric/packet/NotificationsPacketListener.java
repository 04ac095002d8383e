/*
 * Two listener methods turn relay packets into user feedback. A chat packet becomes a system
 * message for the local player, and an achievement packet's title and message go to
 * AchievementUtil.
 */
package de.ixdelor.fabric.packet;

import de.ixdelor.fabric.util.AchievementUtil;
import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.packets.reading.other.PacketServerDisplayAchievement;
import de.ixdelor.protocol.packets.reading.other.PacketServerDisplayChat;

import io.netty.channel.Channel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Shows relay notifications to the user; runs on the network channel's thread, so chat is handed to
 * the client thread.
 */
public class NotificationsPacketListener
{

    @PacketListener
    public void displayChat(PacketServerDisplayChat packet, Channel channel)
    {
        // Queues the message on the client thread; if no local player exists then, it is dropped.
        Minecraft.getInstance().execute(() -> {
            LocalPlayer player = Minecraft.getInstance().player;
            if(player != null) {
                // nullToEmpty turns a null message into an empty component instead of failing.
                player.sendSystemMessage(Component.nullToEmpty(packet.getMessage()));
            }
        });
    }

    @PacketListener
    public void displayAchievement(PacketServerDisplayAchievement packet, Channel channel)
    {
        // Unlike displayChat, this call is made directly without an execute() hand-off.
        AchievementUtil.displayAchievement(packet.getTitle(), packet.getMessage());
    }

}
