// Stand-in for the game's renderer: text measuring, every character six pixels wide.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {

    private static final int CHARACTER_WIDTH = 6;

    /**
     * This stub counts six pixels per character, while the game measures each glyph, so widths
     * differ from the game's.
     */
    public int width(Component text) {
        return text.getString().length() * CHARACTER_WIDTH;
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
