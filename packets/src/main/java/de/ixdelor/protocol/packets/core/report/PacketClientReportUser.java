/*
 * Reports a user by UUID together with a texture type, encoded as the UUID followed by the type's
 * ordinal. Decoding maps the ordinal back through TextureType.values(), so both sides must share
 * the same order of enum constants.
 */
package de.ixdelor.protocol.packets.core.report;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.packets.texture.TextureType;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@PacketId(id = HDPacketIds.CLIENT_REPORT, listeningStates = PacketListeningState.READING)
public class PacketClientReportUser extends PacketBase {

    private static final short VERSION = 1;

    private UUID uniqueId;
    private TextureType textureType;

    public PacketClientReportUser(@NotNull UUID uniqueId, @NotNull TextureType type) {
        super(VERSION);
        this.uniqueId = uniqueId;
        this.textureType = type;
    }

    public PacketClientReportUser(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        ByteBufUtil.writeUUID(this.uniqueId, byteBuf);
        // The ordinal is sent as a four-byte int, unlike the single byte that the texture packets
        // use for the same enum.
        byteBuf.writeInt(this.textureType.ordinal());
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.uniqueId = ByteBufUtil.readUUID(byteBuf);
        // An index outside the enum's range throws ArrayIndexOutOfBoundsException from the array
        // access.
        this.textureType = TextureType.values()[byteBuf.readInt()];
    }

    @NotNull
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @NotNull
    public TextureType getTextureType() {
        return this.textureType;
    }

}
