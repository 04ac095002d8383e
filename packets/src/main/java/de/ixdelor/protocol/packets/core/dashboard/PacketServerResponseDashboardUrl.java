package de.ixdelor.protocol.packets.core.dashboard;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Response packet for {@link de.ixdelor.protocol.packets.core.dashboard.PacketClientRequestDashboardUrl}
 */
@PacketId(id = HDPacketIds.RESPONSE_DASHBOARD_URL, listeningStates = PacketListeningState.READING)
public class PacketServerResponseDashboardUrl extends PacketBase {

    /**
     * The latest version of this packet.
     */
    private static final short VERSION = 1;

    /**
     * The URL of this packet.
     */
    private String url;

    /**
     * Only available for internal usage.
     *
     * @param packetVersion The version of this packet.
     */
    public PacketServerResponseDashboardUrl(short packetVersion) {
        // Used when decoding; url stays null until decode runs, even though getUrl is marked
        // NotNull.
        super(packetVersion);
    }

    /**
     * Constructor for this packet to build a new response of a user packet request.
     *
     * @param url The URL of the user dashboard.
     */
    public PacketServerResponseDashboardUrl(@NotNull String url) {
        super(VERSION);

        this.url = url;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // The URL is not nullable and is limited to 128, the same limit as decode below; a longer
        // dashboard URL needs both limits raised together.
        ByteBufUtil.writeStringUTF8(this.url, byteBuf, 128);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Reads with the same 128 limit that encode writes with, so both sides stay in sync.
        this.url = ByteBufUtil.readStringUTF8(byteBuf, 128);
    }

    /**
     * Gets the URL of the user dashboard.
     *
     * @return The dashboard URL.
     */
    @NotNull
    public String getUrl() {
        return this.url;
    }
}
