/*
 * Tells a client how long to wait before reconnecting, sent while authenticating. The only payload
 * is a four-byte int delay, written and read with a matching writeInt and readInt pair.
 */
package de.ixdelor.protocol.packets.general;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

@PacketId(
        id = PacketIdConstants.General.RECONNECT_DELAY,
        listeningStates = PacketListeningState.AUTHENTICATING
)
public class PacketReconnectDelay extends PacketBase {

    private static final short VERSION = 1;

    private int delay;

    public PacketReconnectDelay(short packetVersion) {
        super(packetVersion);
    }

    /**
     * Sending side, always at version 1; the short constructor is for the receiving side before
     * decode.
     */
    public PacketReconnectDelay(int delay) {
        super(VERSION);
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        byteBuf.writeInt(this.delay);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Decode does not check the version, so every version reads the same single int.
        this.delay = byteBuf.readInt();
    }
}
