/*
 * Pairs a user UUID with an optional tag string. The UUID is written first, then the tag goes
 * through the nullable string helpers with a bound of 128, matching its @Nullable declaration.
 * There is a single version, so decode reads the same two fields that encode writes.
 */
package de.ixdelor.protocol.packets.core.tag;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@PacketId(id = HDPacketIds.SERVER_UPDATE_TEAM_TAG, listeningStates = PacketListeningState.READING)
public class PacketServerUpdateTeamTag extends PacketBase {

    private static final short VERSION = 1;

    private UUID uniqueId;
    private String tag;

    public PacketServerUpdateTeamTag(@NotNull UUID uniqueId, @Nullable String tag) {
        super(VERSION);
        this.uniqueId = uniqueId;
        this.tag = tag;
    }

    public PacketServerUpdateTeamTag(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        ByteBufUtil.writeUUID(this.uniqueId, byteBuf);
        ByteBufUtil.writeNullableStringUTF8(this.tag, byteBuf, 128);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.uniqueId = ByteBufUtil.readUUID(byteBuf);
        // Must follow the UUID read, mirroring the order used by encode. Reading in another order
        // would interpret the UUID bytes as the string.
        this.tag = ByteBufUtil.readNullableStringUTF8(byteBuf, 128);
    }

    @NotNull
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @Nullable
    public String getTag() {
        return this.tag;
    }

}
