/*
 * Holds one texture as a value that never changes: its type, a numeric id, a URL and optional
 * meta. The constructor sets each field once without checks, so the URL may be null, and the meta
 * is null when the texture has none.
 */
package de.ixdelor.protocol.packets.texture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Texture {

    private final TextureType textureType;
    private final int textureId;
    private final String textureUrl;
    private final TextureMeta textureMeta;

    public Texture(@NotNull TextureType textureType, int textureId, String textureUrl, @Nullable TextureMeta textureMeta) {
        this.textureType = textureType;
        this.textureId = textureId;
        this.textureUrl = textureUrl;
        this.textureMeta = textureMeta;
    }

    public @NotNull TextureType getTextureType() {
        return this.textureType;
    }

    public int getTextureId() {
        return this.textureId;
    }

    public String getTextureUrl() {
        return this.textureUrl;
    }

    public @Nullable TextureMeta getTextureMeta() {
        return this.textureMeta;
    }
}
