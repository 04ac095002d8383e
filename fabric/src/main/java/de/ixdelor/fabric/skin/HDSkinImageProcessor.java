/*
 * Converts a downloaded skin image into a square layout whose width is a power of two of at least
 * 64, with every region coordinate multiplied by width / 64. process first checks the size. A
 * square image gets alpha fixes in place. A non-square image is copied into the top half of a new
 * square image, and two 16x16-unit blocks of the bottom half are filled with mirrored copies of
 * source blocks. The private helpers copy, flip and swap pixel rectangles or rewrite the alpha
 * byte, always changing the image passed to them. The input is closed after a rejected size or a
 * completed non-square conversion.
 */
package de.ixdelor.fabric.skin;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * Helper for normalizing downloaded skin images.
 */
public final class HDSkinImageProcessor {

    /**
     * Base skin size without any scaling.
     */
    private static final int BASE_SKIN_SIZE = 64;

    private HDSkinImageProcessor() {
    }

    /**
     * Normalizes the given raw skin image to a vanilla-compatible skin layout.
     *
     * @param image The original image.
     * @return The normalized image.
     */
    public static NativeImage process(final NativeImage image) {
        final int width = image.getWidth();
        final int height = image.getHeight();

        // A rejected image is closed before the exception is thrown, so callers must not touch it
        // afterwards.
        if (!isValidResolution(width, height)) {
            image.close();
            throw new IllegalArgumentException("Invalid skin dimensions: " + width + "x" + height);
        }

        // Width is a power of two and at least 64, so this division is exact: a 128x64 image gives
        // scale 2, and every coordinate below doubles.
        final int scale = width / BASE_SKIN_SIZE;
        // Square images already have the target layout; only their alpha is adjusted, in place,
        // and the same instance is returned to the caller.
        if (width == height) {
            forceOpaque(image, 0, 0, 32 * scale, 16 * scale);
            forceOpaque(image, 0, 16 * scale, 64 * scale, 32 * scale);
            forceOpaque(image, 16 * scale, 48 * scale, 48 * scale, 64 * scale);
            return image;
        }

        // Non-square input is exactly twice as wide as tall, so this width-by-width image has an
        // empty bottom half for the mirrored blocks.
        final NativeImage normalized = new NativeImage(width, width, true);
        copy(image, normalized, 0, 0, 0, 0, width, height);

        // Fills the block at (32,48) units with a mirrored copy of the source block at (40,16).
        copyFlipped16By16(
                normalized,
                image,
                32 * scale,
                48 * scale,
                40 * scale,
                16 * scale,
                scale
        );

        // Fills the block at (16,48) units with a mirrored copy of the source block at (0,16).
        copyFlipped16By16(
                normalized,
                image,
                16 * scale,
                48 * scale,
                0,
                16 * scale,
                scale
        );

        // The source is not read again after the two mirrored copies, so it is released here and
        // only normalized is returned.
        image.close();

        forceOpaque(normalized, 0, 0, 32 * scale, 16 * scale);
        // This check runs only on the non-square path: if every pixel from (32,0) to (64,32) units
        // has alpha of at least 0x80, that whole region becomes transparent.
        stripAlphaIfOpaque(normalized, 32 * scale, 0, 64 * scale, 32 * scale);
        forceOpaque(normalized, 0, 16 * scale, 64 * scale, 32 * scale);
        forceOpaque(normalized, 16 * scale, 48 * scale, 48 * scale, 64 * scale);
        return normalized;
    }

    /**
     * Accepts power-of-two widths of at least 64 with height equal to the width or half of it:
     * 64x32 and 128x128 pass, while 96x96 and 64x48 fail.
     */
    private static boolean isValidResolution(final int width, final int height) {
        if (width < BASE_SKIN_SIZE || Integer.bitCount(width) != 1) {
            return false;
        }

        return width == height || width == height * 2;
    }

    /**
     * Copies a 16x16-unit block from source into normalized, then mirrors it there. Each of the
     * four 4-unit-wide strips in the lower 12 rows is flipped, the two middle 4x4 squares in the
     * top 4 rows are flipped, and the first and third lower strips trade places.
     */
    private static void copyFlipped16By16(
            final NativeImage normalized,
            final NativeImage source,
            final int toX,
            final int toY,
            final int fromX,
            final int fromY,
            final int scale
    ) {
        copy(source, normalized, fromX, fromY, toX, toY, 16 * scale, 16 * scale);

        flipHorizontally(normalized, toX, toY + 4 * scale, 4 * scale, 12 * scale);
        flipHorizontally(normalized, toX + 4 * scale, toY + 4 * scale, 4 * scale, 12 * scale);
        flipHorizontally(normalized, toX + 8 * scale, toY + 4 * scale, 4 * scale, 12 * scale);
        flipHorizontally(normalized, toX + 12 * scale, toY + 4 * scale, 4 * scale, 12 * scale);

        flipHorizontally(normalized, toX + 4 * scale, toY, 4 * scale, 4 * scale);
        flipHorizontally(normalized, toX + 8 * scale, toY, 4 * scale, 4 * scale);

        swap(normalized, toX, toY + 4 * scale, toX + 8 * scale, toY + 4 * scale, 4 * scale, 12 * scale);
    }

    private static void copy(
            final NativeImage source,
            final NativeImage destination,
            final int fromX,
            final int fromY,
            final int toX,
            final int toY,
            final int sizeX,
            final int sizeY
    ) {
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                destination.setPixel(toX + x, toY + y, source.getPixel(fromX + x, fromY + y));
            }
        }
    }

    private static void flipHorizontally(
            final NativeImage image,
            final int x,
            final int y,
            final int sizeX,
            final int sizeY
    ) {
        // Only sizeX / 2 columns are visited, each swapped with its mirror column; with an odd
        // width the middle column stays put.
        for (int flipX = 0; flipX < sizeX / 2; flipX++) {
            for (int flipY = 0; flipY < sizeY; flipY++) {
                final int leftX = x + flipX;
                final int rightX = x + sizeX - 1 - flipX;
                final int buffer = image.getPixel(leftX, y + flipY);
                image.setPixel(leftX, y + flipY, image.getPixel(rightX, y + flipY));
                image.setPixel(rightX, y + flipY, buffer);
            }
        }
    }

    private static void swap(
            final NativeImage image,
            final int x1,
            final int y1,
            final int x2,
            final int y2,
            final int sizeX,
            final int sizeY
    ) {
        // Pixels are exchanged one pair at a time; in copyFlipped16By16 the two rectangles are 4
        // units wide and start 8 units apart, so they never overlap.
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                final int buffer = image.getPixel(x1 + x, y1 + y);
                image.setPixel(x1 + x, y1 + y, image.getPixel(x2 + x, y2 + y));
                image.setPixel(x2 + x, y2 + y, buffer);
            }
        }
    }

    private static void forceOpaque(
            final NativeImage image,
            final int x1,
            final int y1,
            final int x2,
            final int y2
    ) {
        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                // OR-ing with 0xFF000000 sets the top (alpha) byte to full and leaves the colour
                // bytes unchanged.
                image.setPixel(x, y, image.getPixel(x, y) | 0xFF000000);
            }
        }
    }

    private static void stripAlphaIfOpaque(
            final NativeImage image,
            final int x1,
            final int y1,
            final int x2,
            final int y2
    ) {
        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                // A single pixel with alpha below 0x80 ends the method and leaves the whole region
                // untouched.
                if (((image.getPixel(x, y) >>> 24) & 0xFF) < 0x80) {
                    return;
                }
            }
        }

        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                // Masking with 0x00FFFFFF zeroes the alpha byte and keeps the colour.
                image.setPixel(x, y, image.getPixel(x, y) & 0x00FFFFFF);
            }
        }
    }

}
