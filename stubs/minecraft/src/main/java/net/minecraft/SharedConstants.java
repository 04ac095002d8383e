// Stand-in for the game: the version it reports.
package net.minecraft;

public final class SharedConstants {

    /**
     * Always this name; the game reports its own build.
     */
    private static final WorldVersion CURRENT_VERSION = () -> "1.21.10";

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT_VERSION;
    }
}
