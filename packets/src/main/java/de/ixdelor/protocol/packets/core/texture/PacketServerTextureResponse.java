/*
 * Sends a map of textures keyed by texture type. Each entry carries either a numeric texture id
 * (version 1) or a nullable URL (version 2), plus its metadata. The factory methods pick the
 * version: withTextureId gives 1 and withTextureUrl gives 2. Encode writes a one-byte entry count,
 * then for each entry the type ordinal as a byte, the id or URL, and the meta via
 * TextureMetaFactory. Decode rebuilds a HashMap by reading in the same order.
 */
package de.ixdelor.protocol.packets.core.texture;

import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.exception.UnknownPacketVersionException;
import de.ixdelor.protocol.netty.ByteBufUtil;
import de.ixdelor.protocol.packets.HDPacketIds;
import de.ixdelor.protocol.packets.texture.Texture;
import de.ixdelor.protocol.packets.texture.TextureMetaFactory;
import de.ixdelor.protocol.packets.texture.TextureType;
import de.ixdelor.protocol.registry.PacketId;
import de.ixdelor.protocol.state.PacketListeningState;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@PacketId(id = HDPacketIds.SERVER_TEXTURE_RESPONSE, listeningStates = PacketListeningState.READING)
public class PacketServerTextureResponse extends PacketBase {

    private Map<TextureType, Texture> textures;

    public PacketServerTextureResponse(short version, Map<TextureType, Texture> textures) {
        super(version);
        this.textures = textures;
    }

    public PacketServerTextureResponse(short packetVersion) {
        super(packetVersion);
    }

    public static PacketServerTextureResponse withTextureUrl(Map<TextureType, Texture> textures) {
        return new PacketServerTextureResponse((short) 2, textures);
    }

    public static PacketServerTextureResponse withTextureId(Map<TextureType, Texture> textures) {
        return new PacketServerTextureResponse((short) 1, textures);
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        // The count is a single byte, so at most 255 entries survive the round trip; decode reads
        // it unsigned.
        byteBuf.writeByte(this.textures.size());
        this.textures.forEach((textureType, texture) -> {
            byteBuf.writeByte(textureType.ordinal());
            if (super.getPacketVersion() >= 2)
                ByteBufUtil.writeNullableStringUTF8(texture.getTextureUrl(), byteBuf, 256);
            else
                byteBuf.writeInt(texture.getTextureId());

            TextureMetaFactory.writeMeta(byteBuf, texture.getTextureMeta());
        });
    }

    @Override
    public void decode(@NotNull ByteBuf byteBuf) throws UnknownPacketVersionException {
        final int size = byteBuf.readUnsignedByte();

        this.textures = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            final TextureType textureType = TextureType.values()[byteBuf.readUnsignedByte()];
            // Java evaluates constructor arguments left to right, so the id or URL is read before
            // the meta, matching encode. The slot this version does not use gets -1 or null. A
            // type that appears twice in the stream overwrites the earlier entry.
            this.textures.put(textureType, new Texture(textureType,
                    super.getPacketVersion() == 1 ? (int) byteBuf.readUnsignedInt() : -1,
                    super.getPacketVersion() >= 2 ? ByteBufUtil.readNullableStringUTF8(byteBuf, 256) : null,
                    TextureMetaFactory.readMeta(byteBuf)));
        }
    }

    @NotNull
    public Map<TextureType, Texture> getTextures() {
        return this.textures;
    }

}
