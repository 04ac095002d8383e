package de.ixdelor.protocol.packets.core.dashboard;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * A request packet to a HD Skins server to fetch the URL to the dashboard. Sent to a server from a client.
 */
@PacketId(id = HDPacketIds.REQUEST_DASHBOARD_URL, listeningStates = PacketListeningState.READING)
public class PacketClientRequestDashboardUrl extends PacketBase {

    /**
     * The latest version of this packet.
     */
    private static final short VERSION = 1;

    /**
     * Only available for internal usage.
     *
     * @param packetVersion The version of this packet.
     */
    public PacketClientRequestDashboardUrl(short packetVersion) {
        super(packetVersion);
    }

    /**
     * The universal constructor for an empty request packet.
     */
    public PacketClientRequestDashboardUrl() {
        // Uses the latest version, which is what a sender normally creates.
        super(VERSION);
    }

    /**
     * This request has no payload, so nothing is written. The packet id alone carries the meaning.
     */
    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {

    }

    /**
     * Nothing to read, matching the empty encode above.
     */
    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {

    }
}
