// Stand-in for the game: styled chat text, a literal part with styled parts appended.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component {

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }

    /**
     * The plain text of this part and all appended parts.
     */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    default FormattedCharSequence getVisualOrderText() {
        return this::getString;
    }
}
