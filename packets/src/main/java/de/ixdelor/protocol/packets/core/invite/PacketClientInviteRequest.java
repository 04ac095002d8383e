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
 * Sent to a server by a client to invite a user.
 */
@PacketId(listeningStates = PacketListeningState.READING, id = HDPacketIds.CLIENT_INVITE)
public class PacketClientInviteRequest extends PacketBase {

    /**
     * The latest version of this packet.
     */
    private static final short PACKET_VERSION = 1;

    /**
     * The name of the user to invite.
     */
    private String name;

    /**
     * Only available for internal usage.
     *
     * @param packetVersion The version of this packet.
     */
    public PacketClientInviteRequest(short packetVersion) {
        super(packetVersion);
    }

    /**
     * The name must not be null, because it is written as a non-nullable string limited to 32.
     */
    public PacketClientInviteRequest(String name) {
        super(PACKET_VERSION);

        this.name = name;
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Limit 32 must equal the one used in decode, or the two sides disagree on valid names.
        ByteBufUtil.writeStringUTF8(this.name, byteBuf, 32);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.name = ByteBufUtil.readStringUTF8(byteBuf, 32);
    }

    @NotNull
    public String getName() {
        return this.name;
    }
}
