// Stand-in for the game: an image of ARGB pixels, decoded from PNG with the JDK's ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored and the Java array always starts zeroed, while the game's image takes
     * uncleared native memory when it is false.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream inputStream) throws IOException {
        byte[] data = inputStream.readAllBytes();
        if (data.length < PNG_SIGNATURE.length || !Arrays.equals(PNG_SIGNATURE, Arrays.copyOf(data, PNG_SIGNATURE.length))) {
            throw new IOException("Bad PNG signature");
        }
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data));
        if (decoded == null) {
            throw new IOException("Unreadable PNG");
        }
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPixel(int x, int y) {
        return this.pixels()[this.index(x, y)];
    }

    public void setPixel(int x, int y, int argb) {
        this.pixels()[this.index(x, y)] = argb;
    }

    @Override
    public void close() {
        this.pixels = null;
    }

    private int[] pixels() {
        if (this.pixels == null) {
            throw new IllegalStateException("Image is not allocated");
        }
        return this.pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside of " + this.width + "x" + this.height);
        }
        return y * this.width + x;
    }
}
