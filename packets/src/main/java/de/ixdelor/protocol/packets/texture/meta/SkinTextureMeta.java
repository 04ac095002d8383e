/*
 * Stores whether a skin uses the slim model, as the meta for the SKIN texture type. The factory
 * uses the no-argument constructor to create an instance that deserialize then fills. The boolean
 * constructor builds meta to send.
 */
package de.ixdelor.protocol.packets.texture.meta;

import de.ixdelor.protocol.packets.texture.TextureMeta;
import de.ixdelor.protocol.packets.texture.TextureType;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SkinTextureMeta implements TextureMeta {

    private boolean slim;

    public SkinTextureMeta(boolean slim) {
        this.slim = slim;
    }

    public SkinTextureMeta() {
    }

    public boolean isSlim() {
        return this.slim;
    }

    public void setSlim(boolean slim) {
        this.slim = slim;
    }

    @Override
    public @NotNull TextureType getType() {
        return TextureType.SKIN;
    }

    @Override
    public int estimateSize() {
        // Matches the single boolean byte written by serialize; toByteArray adds one byte for the
        // meta id, so it sizes its buffer at 2 bytes.
        return 1;
    }

    @Override
    public void serialize(@NotNull ByteBuf byteBuf) {
        byteBuf.writeBoolean(this.slim);
    }

    @Override
    public void deserialize(@NotNull ByteBuf byteBuf) {
        this.slim = byteBuf.readBoolean();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SkinTextureMeta that = (SkinTextureMeta) o;
        return this.slim == that.slim;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.slim);
    }
}
