/*
 * Lists the texture kinds, and each kind pairs a one-byte meta id with its TextureMeta class.
 */
package de.ixdelor.protocol.packets.texture;

import de.ixdelor.protocol.packets.texture.meta.SkinTextureMeta;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum TextureType {

    // id should never be negative, it is written as a single byte and read back unsigned
    SKIN((short) 1, SkinTextureMeta.class);

    private final short metaId;
    private final Class<? extends TextureMeta> metaType;

    TextureType(short metaId, Class<? extends TextureMeta> metaType) {
        this.metaId = metaId;
        this.metaType = metaType;
    }

    public short getMetaId() {
        return this.metaId;
    }

    public @NotNull Class<? extends TextureMeta> getMetaType() {
        return this.metaType;
    }

    /**
     * Delegates to TextureMetaFactory, which looks up the supplier registered for this type.
     */
    public @NotNull TextureMeta createMeta() {
        return TextureMetaFactory.createMeta(this);
    }

    /**
     * Compares names ignoring case, so "skin" and "SKIN" both return SKIN. A null or unknown name
     * returns null, because equalsIgnoreCase is false for null.
     */
    public static @Nullable TextureType getByName(@Nullable String name) {
        for (TextureType value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }

        return null;
    }
}
