/*
 * Keeps a map from player UUID to a parsed team tag component. Backend update packets fill the
 * map, and other code reads entries from it or removes them. The concurrent map allows access from
 * more than one thread.
 */
package de.ixdelor.fabric.tag;

import de.ixdelor.protocol.listener.PacketListener;
import de.ixdelor.protocol.packets.core.tag.PacketServerUpdateTeamTag;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public class TeamTagStorage {
    private final Map<UUID, Component> teamTags = new ConcurrentHashMap<>();

    @PacketListener
    public void storeNameTag(PacketServerUpdateTeamTag packet, Channel channel) {
        System.out.println("Received team tag update for " + packet.getUniqueId() + ": " + packet.getTag());

        final String tag = packet.getTag();
        // A null tag means the player's tag was cleared, so the entry is removed rather than
        // stored.
        if (tag == null) {
            this.teamTags.remove(packet.getUniqueId());
            return;
        }

        this.teamTags.put(packet.getUniqueId(), LegacyText.deserialize(tag));
    }

    /**
     * Returns null when no tag is stored for this player.
     */
    public Component getTag(UUID uniqueId) {
        return this.teamTags.get(uniqueId);
    }

    public void removeTag(UUID uniqueId) {
        this.teamTags.remove(uniqueId);
    }

    public void removeAll() {
        this.teamTags.clear();
    }
}
