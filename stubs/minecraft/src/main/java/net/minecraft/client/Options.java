// Stand-in for the game: the player's settings, left at their defaults.
package net.minecraft.client;

public class Options {

    /**
     * The game returns its text background opacity setting unless that setting is limited to chat;
     * this stub always returns the fallback.
     */
    public float getBackgroundOpacity(float fallback) {
        return fallback;
    }
}
