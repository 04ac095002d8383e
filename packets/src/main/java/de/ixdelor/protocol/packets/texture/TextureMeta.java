/*
 * Defines meta for one texture type, which reports its type, estimates its byte size, and writes
 * itself to or reads itself from a ByteBuf.
 */
package de.ixdelor.protocol.packets.texture;

import io.netty.buffer.ByteBuf;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public interface TextureMeta {

    @NotNull TextureType getType();

    int estimateSize();

    @ApiStatus.Internal
    void serialize(@NotNull ByteBuf byteBuf);

    @ApiStatus.Internal
    void deserialize(@NotNull ByteBuf byteBuf);
}
