/*
 * Converts a string carrying section-sign formatting codes into a chat Component. deserialize
 * walks the characters and buffers plain text. At each recognised code it flushes the buffer
 * through append as a literal in the current style, then lets apply work out the new style.
 */
package de.ixdelor.fabric.tag;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class LegacyText {

    private LegacyText() {
    }

    public static Component deserialize(final String input) {
        final MutableComponent result = Component.empty();
        Style style = Style.EMPTY;
        final StringBuilder text = new StringBuilder();

        // Unknown formatting codes are kept as literal text
        for (int i = 0; i < input.length(); i++) {
            final char c = input.charAt(i);

            // A section sign that is the last character has no code after it, so it falls through
            // and is kept as text.
            if (c == '§' && i + 1 < input.length()) {
                final ChatFormatting formatting = ChatFormatting.getByCode(input.charAt(i + 1));
                if (formatting != null) {
                    append(result, text, style);
                    style = apply(style, formatting);
                    // Skips the code character so it is not copied as text; for example "§aHi"
                    // yields a single green "Hi" literal.
                    i++;
                    continue;
                }
            }

            text.append(c);
        }

        append(result, text, style);
        return result;
    }

    private static Style apply(final Style style, final ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) {
            return Style.EMPTY;
        } else if (TextColor.fromLegacyFormat(formatting) != null) {
            return Style.EMPTY.applyLegacyFormat(formatting);
        } else {
            return style.applyFormat(formatting);
        }
    }

    private static void append(final MutableComponent result, final StringBuilder text, final Style style) {
        // Consecutive codes leave the buffer empty, so this check keeps empty literals out of the
        // result.
        if (text.isEmpty()) {
            return;
        }

        result.append(Component.literal(text.toString()).setStyle(style));
        text.setLength(0);
    }
}
