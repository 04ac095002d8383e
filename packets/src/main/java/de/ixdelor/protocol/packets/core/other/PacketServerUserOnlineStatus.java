/*
 * Reports whether the user with a given UUID is online, using a fixed layout of the UUID followed
 * by one boolean. There is a single version, so decode reads exactly what encode writes.
 */
package de.ixdelor.protocol.packets.core.other;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@PacketId(listeningStates = PacketListeningState.READING, id = HDPacketIds.USER_ONLINE_STATUS)
public class PacketServerUserOnlineStatus extends PacketBase {

    /**
     * The only layout version, and the value constructor always uses it.
     */
    private static final short VERSION = 1;

    private UUID uniqueId;
    private boolean online;

    public PacketServerUserOnlineStatus(UUID uniqueId, boolean online) {
        super(VERSION);
        this.uniqueId = uniqueId;
        this.online = online;
    }

    /**
     * Decoding entry point; the fields stay unset until decode fills them.
     */
    public PacketServerUserOnlineStatus(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        ByteBufUtil.writeUUID(this.uniqueId, byteBuf);
        byteBuf.writeBoolean(this.online);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Reads in the same order that encode wrote: UUID first, then the boolean.
        this.uniqueId = ByteBufUtil.readUUID(byteBuf);
        this.online = byteBuf.readBoolean();
    }

    @NotNull
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public boolean isOnline() {
        return this.online;
    }

}
