package de.ixdelor.protocol.packets.texture;

import de.ixdelor.protocol.packets.texture.meta.SkinTextureMeta;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextureMetaFactory {

    /**
     * Keys are Short, matching the short from readUnsignedByte and getMetaId, so boxed lookups
     * match.
     */
    private static final Map<Short, Supplier<TextureMeta>> FACTORIES = new HashMap<>();
    private static final Map<TextureType, Supplier<TextureMeta>> TYPE_FACTORIES = new HashMap<>();

    static {
        registerMeta(TextureType.SKIN, SkinTextureMeta::new);
    }

    public static void registerMeta(@NotNull TextureType type, @NotNull Supplier<TextureMeta> factory) {
        // Registering a type again replaces its factory in both maps.
        TYPE_FACTORIES.put(type, factory);
        FACTORIES.put(type.getMetaId(), factory);
    }

    /**
     * Internal use only!
     *
     * @param bytes the byte array which represents the {@link TextureMeta}.
     * @return the resolved {@link TextureMeta} or {@code null}.
     */
    public static TextureMeta fromByteArray(byte @NotNull [] bytes) {
        // Wraps the array without copying. Bytes after the meta are left unread and ignored.
        ByteBuf byteBuf = Unpooled.wrappedBuffer(bytes);
        TextureMeta meta = readMeta(byteBuf);
        byteBuf.release();

        return meta;
    }

    /**
     * Internal use only!
     *
     * @param textureMeta the texture meta which should be serialized to the {@link ByteBuf}.
     * @return the byte array representation of the given {@link TextureMeta} input.
     */
    public static byte @NotNull [] toByteArray(@Nullable TextureMeta textureMeta) {
        // Initial capacity is one id byte plus the estimate, e.g. 1 + 1 = 2 for a skin meta. The
        // buffer grows if the estimate is low.
        ByteBuf byteBuf = Unpooled.buffer(1 + (textureMeta != null ? textureMeta.estimateSize() : 0));
        writeMeta(byteBuf, textureMeta);

        // Copies only written bytes, so spare capacity never reaches the result; a null meta gives
        // one zero byte.
        byte[] data = new byte[byteBuf.writerIndex()];
        byteBuf.getBytes(0, data);
        byteBuf.release();

        return data;
    }

    /**
     * Internal use only!
     *
     * @param byteBuf the byte buffer which contains serialized data.
     * @return a {@link TextureMeta} with the given data
     * or {@code null} if the meta id is set to zero due to a non-existing entry (e.g. texture meta does not exist)
     */
    public static @Nullable TextureMeta readMeta(@NotNull ByteBuf byteBuf) {
        // One unsigned byte, 0..255. 0 means no meta, so registered ids must be 1..255.
        short metaId = byteBuf.readUnsignedByte();
        if (metaId == 0) {
            // No meta set.
            return null;
        }

        Supplier<? extends TextureMeta> factory = FACTORIES.get(metaId);
        if (factory == null) {
            // No meta length is written, so an unknown meta's bytes could not be skipped; decoding
            // stops here.
            throw new IllegalArgumentException("Unknown texture meta type: " + metaId);
        }

        TextureMeta meta = factory.get();
        meta.deserialize(byteBuf);

        return meta;
    }

    /**
     * Internal use only!
     *
     * @param byteBuf the byte buffer where the serialized data should be written in.
     * @param meta the texture meta which should be serialized to the given {@link ByteBuf}.
     */
    public static void writeMeta(@NotNull ByteBuf byteBuf, @Nullable TextureMeta meta) {
        if (meta == null) {
            byteBuf.writeByte(0x00);
            return;
        }

        // writeByte keeps only the low 8 bits of the id.
        byteBuf.writeByte(meta.getType().getMetaId());
        meta.serialize(byteBuf);
    }

    public static @NotNull TextureMeta createMeta(@NotNull TextureType type) {
        // Throws NullPointerException for a type with no registered factory.
        return TYPE_FACTORIES.get(type).get();
    }
}
