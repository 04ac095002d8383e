/*
 * Updates one user's texture of a given type, carrying the user UUID, the type, optional metadata
 * and either a nullable texture URL (version 2) or an int texture id (version 1). The constructor
 * overload picks the version: passing a String gives version 2, and passing an int gives version
 * 1. Encode writes the UUID, the type ordinal as one byte, the meta, and then the field specific
 * to the version. Decode reads them back in the same order.
 */
package de.ixdelor.protocol.packets.core.texture;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.packets.texture.TextureMeta;
import de.ixdelor.protocol.packets.texture.TextureMetaFactory;
import de.ixdelor.protocol.packets.texture.TextureType;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@PacketId(id = HDPacketIds.SERVER_TEXTURE_UPDATE, listeningStates = PacketListeningState.READING)
public class PacketServerUpdateTexture extends PacketBase {

    private static final short VERSION = 2;

    private UUID uniqueId;
    private TextureType textureType;
    private TextureMeta textureMeta;
    private String textureUrl;
    private int textureId;

    /**
     * The unused id is set to -1 and is never written at version 2.
     */
    public PacketServerUpdateTexture(@NotNull UUID uniqueId, @NotNull TextureType type, @Nullable TextureMeta textureMeta, String textureUrl) {
        super(VERSION);
        this.uniqueId = uniqueId;
        this.textureType = type;
        this.textureMeta = textureMeta;
        this.textureUrl = textureUrl;
        this.textureId = -1;
    }

    /**
     * The unused URL is null and is never written at version 1.
     */
    public PacketServerUpdateTexture(@NotNull UUID uniqueId, @NotNull TextureType type, @Nullable TextureMeta textureMeta, int textureId) {
        super((short) 1);
        this.uniqueId = uniqueId;
        this.textureType = type;
        this.textureMeta = textureMeta;
        this.textureUrl = null;
        this.textureId = textureId;
    }

    /**
     * Used for decoding. After decode, only the field for this version is filled, and the other
     * keeps its Java default: null for the URL or 0 for the id, not the -1 that the version 2
     * constructor sets.
     */
    public PacketServerUpdateTexture(short packetVersion) {
        super(packetVersion);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        ByteBufUtil.writeUUID(this.uniqueId, byteBuf);
        byteBuf.writeByte(this.textureType.ordinal());
        TextureMetaFactory.writeMeta(byteBuf, this.textureMeta);
        if (super.getPacketVersion() >= 2)
            ByteBufUtil.writeNullableStringUTF8(this.textureUrl, byteBuf, 256);
        else
            byteBuf.writeInt(this.textureId);
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        this.uniqueId = ByteBufUtil.readUUID(byteBuf);
        // The ordinal was truncated to one byte and is read back unsigned, so TextureType.values()
        // is indexed with a value from 0 to 255. An index beyond the enum throws
        // ArrayIndexOutOfBoundsException.
        this.textureType = TextureType.values()[byteBuf.readUnsignedByte()];
        this.textureMeta = TextureMetaFactory.readMeta(byteBuf);
        if (super.getPacketVersion() >= 2)
            this.textureUrl = ByteBufUtil.readNullableStringUTF8(byteBuf, 256);
        else
            this.textureId = (int) byteBuf.readUnsignedInt();
    }

    @NotNull
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @NotNull
    public TextureType getTextureType() {
        return this.textureType;
    }

    @Nullable
    public TextureMeta getTextureMeta() {
        return this.textureMeta;
    }

    public String getTextureUrl() {
        return this.textureUrl;
    }

    public int getTextureId() {
        return this.textureId;
    }

}
