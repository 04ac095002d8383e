// Stand-in for the game: the colour and formats of a chat text.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {

    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final TextColor color;
    private final Set<ChatFormatting> formats;

    private Style(TextColor color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /**
     * A colour replaces the colour, a format is added and the reset empties the style.
     */
    public Style applyFormat(ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (formatting.isColor()) {
            return new Style(TextColor.fromLegacyFormat(formatting), this.formats);
        }
        EnumSet<ChatFormatting> formats = EnumSet.copyOf(this.formats);
        formats.add(formatting);
        return new Style(this.color, formats);
    }

    /**
     * Like applyFormat, but a colour also clears the formats, as legacy codes do.
     */
    public Style applyLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? EMPTY.applyFormat(formatting) : this.applyFormat(formatting);
    }

    public TextColor getColor() {
        return this.color;
    }

    public boolean isBold() {
        return this.formats.contains(ChatFormatting.BOLD);
    }

    public boolean isItalic() {
        return this.formats.contains(ChatFormatting.ITALIC);
    }
}
