/*
 * Checks HDSkinImageProcessor.process on images filled with a single colour by the filled helper.
 * A 2:1 legacy skin comes back as a new square image with the arm and leg copied mirrored, and the
 * input is closed. A square skin is returned as the same object with some regions forced opaque.
 * Other sizes are refused and closed. The expected coordinates are the standard skin layout
 * multiplied by the image's scale.
 */
package de.ixdelor.fabric.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.blaze3d.platform.NativeImage;

import org.junit.jupiter.api.Test;

class HDSkinImageProcessorTest {

    private static final int SKIN = 0xFF112233;

    private static NativeImage filled(int width, int height, int argb) {
        NativeImage image = new NativeImage(width, height, true);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setPixel(x, y, argb);
            }
        }
        return image;
    }

    @Test
    void legacySkinBecomesSquareWithMirroredArmAndLeg() {
        NativeImage legacy = filled(128, 64, SKIN);
        // Scale 2: the right arm's front face starts at (44, 20), its outer side at (40, 20).
        legacy.setPixel(2 * 44, 2 * 20, 0xFF0000AA);
        legacy.setPixel(2 * 40, 2 * 21, 0xFF0000BB);
        legacy.setPixel(2 * 4, 2 * 20, 0xFF0000CC);

        NativeImage normalized = HDSkinImageProcessor.process(legacy);

        assertEquals(128, normalized.getHeight());
        assertThrows(IllegalStateException.class, () -> legacy.getPixel(0, 0));
        // Mirroring flips pixels within each face. The marker at legacy x 88 (scale 2, column 44,
        // the first column of the arm front) lands in column 39, the last column of the left arm
        // front at 36..39, and at x 79 = 2*39+1, the right half of that scaled column.
        assertEquals(0xFF0000AA, normalized.getPixel(2 * 39 + 1, 2 * 52));
        assertEquals(0xFF0000BB, normalized.getPixel(2 * 43 + 1, 2 * 53));
        // The leg marker follows the same rule: legacy column 4 lands on column 23, the last
        // column of the left leg front at 20..23.
        assertEquals(0xFF0000CC, normalized.getPixel(2 * 23 + 1, 2 * 52));
        // A fully opaque hat layer is made transparent; the head stays.
        assertEquals(0x00112233, normalized.getPixel(2 * 40, 2 * 8));
        assertEquals(SKIN, normalized.getPixel(2 * 8, 2 * 8));
    }

    @Test
    void squareSkinKeepsItsLayoutWithOpaqueRegionsForced() {
        NativeImage square = filled(64, 64, 0x00445566);

        // For a square input the processor works in place and returns the same image.
        assertSame(square, HDSkinImageProcessor.process(square));
        // The head and the left leg base were fully transparent and are now forced opaque. The hat
        // at (40, 8) and the leg overlay at (0, 50) keep their transparency.
        assertEquals(0xFF445566, square.getPixel(8, 8));
        assertEquals(0xFF445566, square.getPixel(20, 50));
        assertEquals(0x00445566, square.getPixel(40, 8));
        assertEquals(0x00445566, square.getPixel(0, 50));
    }

    @Test
    void otherSizesAreRefusedAndClosed() {
        // A 96x96 square is refused just like 64x48, so being square alone is not enough. getPixel
        // throwing afterwards shows that refused images are closed too.
        for (NativeImage image : new NativeImage[]{filled(96, 96, SKIN), filled(64, 48, SKIN)}) {
            assertThrows(IllegalArgumentException.class, () -> HDSkinImageProcessor.process(image));
            assertThrows(IllegalStateException.class, () -> image.getPixel(0, 0));
        }
    }

}
