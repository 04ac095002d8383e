package de.ixdelor.protocol.packets.core.invite;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * The response to an invite request.
 */
@PacketId(listeningStates = PacketListeningState.READING, id = HDPacketIds.SERVER_INVITE_RESPONSE)
public class PacketServerInviteResponse extends PacketBase {

    /**
     * The latest version of this packet.
     */
    private static final short PACKET_VERSION = 1;

    /**
     * The message that has been received as result.
     */
    private String message;
    /**
     * If the response was successful.
     */
    private boolean success;

    /**
     * Only available for internal usage.
     *
     * @param packetVersion The version of this packet.
     */
    public PacketServerInviteResponse(short packetVersion) {
        super(packetVersion);
    }

    /**
     * The message must not be null, because encode writes it as a non-nullable string.
     */
    public PacketServerInviteResponse(String message, boolean success) {
        super(PACKET_VERSION);

        this.message = message;
        this.success = success;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // The success flag is written first and the message second. Decode reads in the same
        // order, so swapping either side corrupts the packet.
        byteBuf.writeBoolean(this.success);
        // The message is not nullable and limited to 512, the same value decode uses.
        ByteBufUtil.writeStringUTF8(this.message, byteBuf, 512);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.success = byteBuf.readBoolean();
        this.message = ByteBufUtil.readStringUTF8(byteBuf, 512);
    }

    /**
     * Gets the message that has been received as result.
     *
     * @return The result message.
     */
    @NotNull
    public String getMessage() {
        return this.message;
    }

    /**
     * Gets if the response has been successful.
     *
     * @return If this packet contains a successful response.
     */
    public boolean isSuccess() {
        return this.success;
    }
}
