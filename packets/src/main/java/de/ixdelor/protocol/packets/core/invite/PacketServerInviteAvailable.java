package de.ixdelor.protocol.packets.core.invite;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Sent as soon as an invite is available.
 */
@PacketId(listeningStates = PacketListeningState.READING, id = HDPacketIds.SERVER_INVITE_AVAILABLE)
public class PacketServerInviteAvailable extends PacketBase {

    /**
     * The latest version of this packet.
     */
    private static final short PACKET_VERSION = 1;

    /**
     * Only available for internal usage.
     *
     * @param packetVersion The version of this packet.
     */
    public PacketServerInviteAvailable(short packetVersion) {
        super(packetVersion);
    }

    /**
     * Signals an available invite by its id alone; no fields are sent.
     */
    public PacketServerInviteAvailable() {
        super(PACKET_VERSION);
    }

    /**
     * Empty body, so encode and decode must both stay empty.
     */
    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {

    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {

    }
}
