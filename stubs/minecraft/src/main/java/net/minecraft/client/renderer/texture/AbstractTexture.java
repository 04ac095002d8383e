// Stand-in for the game's renderer: a texture that can be bound.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {

    /**
     * This stub frees nothing on close, while the game releases the GPU texture.
     */
    @Override
    public void close() {
    }
}
