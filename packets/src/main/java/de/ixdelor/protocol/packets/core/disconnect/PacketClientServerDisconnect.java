package de.ixdelor.protocol.packets.core.disconnect;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * A client packet to notify that the user has disconnected from an in-game server.
 */
@PacketId(id = HDPacketIds.CLIENT_INGAME_SERVER_DISCONNECT, listeningStates = PacketListeningState.READING)
public class PacketClientServerDisconnect extends PacketBase {

    /**
     * The latest version of this packet.
     */
    private static final short VERSION = 1;

    /**
     * Creates the notification with the latest version; it carries no data.
     */
    public PacketClientServerDisconnect() {
        super(VERSION);
    }

    /**
     * Only available for internal usage.
     *
     * @param packetVersion The version of this packet.
     */
    public PacketClientServerDisconnect(short packetVersion) {
        super(packetVersion);
    }

    /**
     * The packet body is empty; only the id tells the server that the user left an in-game server.
     */
    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {

    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {

    }
}
