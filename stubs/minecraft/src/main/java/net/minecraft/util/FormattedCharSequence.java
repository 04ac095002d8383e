// Stand-in for the game: text laid out for drawing.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {

    String getString();
}
