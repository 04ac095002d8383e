// Stand-in for the game's renderer: the registered textures by id; a replaced texture is closed.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {

    private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture previous = this.textures.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    /**
     * In this stub an id that was never registered gives null; the game instead loads and
     * registers a texture for it.
     */
    public AbstractTexture getTexture(Identifier id) {
        return this.textures.get(id);
    }
}
