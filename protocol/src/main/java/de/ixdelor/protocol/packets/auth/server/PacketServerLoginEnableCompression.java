/*
 * Tells the peer to switch on compression, either during authentication or while reading. The wire
 * body is a single four-byte int threshold, written by encode and read back by decode.
 */
package de.ixdelor.protocol.packets.auth.server;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

@PacketId(
        id = PacketIdConstants.Auth.COMPRESSION,
        listeningStates = { PacketListeningState.AUTHENTICATING, PacketListeningState.READING }
)
public class PacketServerLoginEnableCompression extends PacketBase {

    private static final short VERSION = 1;

    private int level;
    private int threshold;

    // Sending-side constructor fixed at version 1; the short constructor is for the receiving
    // side, before decode fills the threshold.
    public PacketServerLoginEnableCompression(int level, int threshold) {
        super(VERSION);
        this.level = level;
        this.threshold = threshold;
    }

    public PacketServerLoginEnableCompression(short packetVersion) {
        super(packetVersion);
    }

    public int getLevel() {
        return level;
    }

    public int getThreshold() {
        return threshold;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Written with writeInt, so any int, including zero or a negative value, round-trips
        // unchanged.
        byteBuf.writeInt(this.threshold);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.threshold = byteBuf.readInt();
    }

}
