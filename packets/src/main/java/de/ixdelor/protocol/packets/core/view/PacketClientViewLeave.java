package de.ixdelor.protocol.packets.core.view;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Wire layout is the same as PacketClientViewEnter, a single UUID; only the packet id tells them
 * apart.
 */
@PacketId(
  id = HDPacketIds.CLIENT_PLAYER_VIEW_LEAVE,
  listeningStates = PacketListeningState.READING
)
public class PacketClientViewLeave extends PacketBase {

    private static final short VERSION = 1;

    private UUID uniqueId;

    /**
     * This constructor is only allowed to be used when you actually want to send
     * the packet to a hd-skins server.
     *
     * @param uniqueId the unique id which the player will leave.
     */
    public PacketClientViewLeave(@NotNull UUID uniqueId) {
        super(VERSION);
        this.uniqueId = uniqueId;
    }

    /**
     * Decoding side: uniqueId stays null until decode runs, so getUniqueId is only valid after
     * that.
     */
    public PacketClientViewLeave(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // Needs uniqueId set, so only instances from the UUID constructor or already decoded can
        // be encoded.
        ByteBufUtil.writeUUID(this.uniqueId, byteBuf);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.uniqueId = ByteBufUtil.readUUID(byteBuf);
    }

    /**
     * Returns the unique id which the player wants to leave.
     *
     * @return the unique id.
     */
    public @NotNull UUID getUniqueId() {
        return this.uniqueId;
    }
}
