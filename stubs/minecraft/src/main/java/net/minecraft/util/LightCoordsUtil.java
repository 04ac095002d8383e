// Stand-in for the game's renderer: packed block and sky light levels.
package net.minecraft.util;

public final class LightCoordsUtil {

    private LightCoordsUtil() {
    }

    /**
     * Raises the block light to at least the emission and keeps the sky light.
     */
    public static int lightCoordsWithEmission(int lightCoords, int emission) {
        int block = Math.max((lightCoords >> 4) & 0xF, emission);
        int sky = (lightCoords >> 20) & 0xF;
        return sky << 20 | block << 4;
    }
}
