package com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder;

import java.io.ByteArrayOutputStream;

/**
 * Writes small GIFs for tests: a 4-colour global table and frames of colour indices. The LZW
 * data sends a clear code before every pixel, so every code stays 3 bits wide.
 */
public final class TestGifs {

    /** One frame: its rectangle, pixel indices (row by row), delay and transparent index (-1: none). */
    public static final class Frame {
        final int x, y, w, h, delayCs, transIndex;
        final int[] pixels;

        public Frame(int x, int y, int w, int h, int delayCs, int transIndex, int... pixels) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.delayCs = delayCs;
            this.transIndex = transIndex;
            this.pixels = pixels;
        }
    }

    private TestGifs() {
    }

    public static byte[] gif(int width, int height, int[] rgbColors, Frame... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        short16(out, width);
        short16(out, height);
        out.write(0x81); // global table of 4 colours
        out.write(0);
        out.write(0);
        for (int i = 0; i < 4; i++) {
            int c = i < rgbColors.length ? rgbColors[i] : 0;
            out.write((c >> 16) & 0xff);
            out.write((c >> 8) & 0xff);
            out.write(c & 0xff);
        }
        for (Frame f : frames) {
            out.write(0x21); out.write(0xf9); out.write(4);
            out.write((1 << 2) | (f.transIndex >= 0 ? 1 : 0)); // keep the frame in place
            short16(out, f.delayCs);
            out.write(Math.max(f.transIndex, 0));
            out.write(0);
            out.write(0x2c);
            short16(out, f.x); short16(out, f.y); short16(out, f.w); short16(out, f.h);
            out.write(0);
            out.write(2); // LZW minimum code size
            byte[] data = lzw(f.pixels);
            for (int i = 0; i < data.length; i += 255) {
                int n = Math.min(255, data.length - i);
                out.write(n);
                out.write(data, i, n);
            }
            out.write(0);
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    private static byte[] lzw(int[] pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0, nbits = 0;
        int[] codes = new int[pixels.length * 2 + 1];
        for (int i = 0; i < pixels.length; i++) {
            codes[2 * i] = 4; // clear
            codes[2 * i + 1] = pixels[i];
        }
        codes[codes.length - 1] = 5; // end of information
        for (int code : codes) {
            bits |= code << nbits;
            nbits += 3;
            while (nbits >= 8) {
                out.write(bits & 0xff);
                bits >>>= 8;
                nbits -= 8;
            }
        }
        if (nbits > 0) out.write(bits & 0xff);
        return out.toByteArray();
    }

    private static void short16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
