/*
 * Stand-in for the slice image files of the app's image store (part of the server stand-in,
 * AppServer): placeholder PNGs.
 */
package net.ixrivan.vetanatomy.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The image files of the app's image store: writes the placeholder slice images and
 * thumbnails as PNG (plain RGB, no AWT needed).
 */
final class Png {
    private Png() {
    }

    /** A size x size square of one colour. */
    static byte[] solid(int size, int rgb) {
        int[] pixels = new int[size * size];
        java.util.Arrays.fill(pixels, rgb);
        return encode(size, size, pixels);
    }

    /**
     * A size x size image: a disc of the given colour, radius and centre on a dark background.
     */
    static byte[] disc(int size, int background, int rgb, int cx, int cy, int radius) {
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = x - cx;
                int dy = y - cy;
                pixels[y * size + x] = dx * dx + dy * dy <= radius * radius ? rgb : background;
            }
        }
        return encode(size, size, pixels);
    }

    static byte[] encode(int width, int height, int[] pixels) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int p = pixels[y * width + x];
                        row[1 + x * 3] = (byte) (p >> 16);
                        row[2 + x * 3] = (byte) (p >> 8);
                        row[3 + x * 3] = (byte) p;
                    }
                    deflate.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
