/*
 * Returns the server's result for a query as a success boolean followed by a UTF-8 reason string
 * with a limit of 256, written and read in that order.
 */
package de.ixdelor.protocol.packets.reading.client;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.registry.PacketIdConstants;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

@PacketId(
        id = PacketIdConstants.Read.QUERY_RESPONSE,
        listeningStates = PacketListeningState.READING
)
public class PacketServerQueryResponse extends PacketBase {

    private static final short VERSION = 1;

    private boolean success;
    private String reason;

    /**
     * The reason is annotated NotNull; the sending side builds at version 1, while the short
     * constructor leaves both fields unset until decode runs.
     */
    public PacketServerQueryResponse(boolean success, @NotNull String reason) {
        super(VERSION);
        this.success = success;
        this.reason = reason;
    }

    public PacketServerQueryResponse(short packetVersion) {
        super(packetVersion);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        byteBuf.writeBoolean(this.success);
        ByteBufUtil.writeStringUTF8(this.reason, byteBuf, 256);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Decode ignores the packet version, so any version is read with this same
        // boolean-then-string layout.
        this.success = byteBuf.readBoolean();
        this.reason = ByteBufUtil.readStringUTF8(byteBuf, 256);
    }
}
