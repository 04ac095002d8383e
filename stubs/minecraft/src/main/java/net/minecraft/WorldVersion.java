// Stand-in for the game: a game version.
package net.minecraft;

public interface WorldVersion {

    String name();
}
