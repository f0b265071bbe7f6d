/*
 * Round-trip tests for GifEncoder: each test draws bitmaps, encodes them into an in-memory stream,
 * and reads the bytes back with the project's GifDecoder. The settings on the encoder (repeat,
 * quality, transparent colour, position, size, delay) are set between start and finish. Each test
 * then checks decoded sizes, delays and pixels against what was drawn.
 */
package com.fenvidor.media.gifmaker.make.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {

    /**
     * Makes an ARGB_8888 bitmap of the given size filled with one colour.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static GifDecoder decode(ByteArrayOutputStream out) {
        GifDecoder decoder = new GifDecoder();
        // Fails the test right away if the bytes do not parse, so later assertions never run on a
        // half-read decoder.
        assertEquals(GifDecoder.STATUS_OK, decoder.read(out.toByteArray()));
        return decoder;
    }

    @Test
    public void framesDecodeBackWithSizeDelaysAndPartialFrameOffset() {
        // a cut-out corner: transparent, as after a round crop
        Bitmap first = solid(40, 30, Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.MAGENTA);
        // Paints pixels 0 to 3 in both directions magenta, which setTransparent below turns into
        // transparent pixels.
        new Canvas(first).drawRect(0, 0, 4, 4, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setRepeat(0);
        encoder.setQuality(10);
        encoder.setTransparent(Color.MAGENTA);
        // start comes after the global settings and before any frame, and the test asserts that it
        // accepts the stream.
        assertTrue(encoder.start(out));
        encoder.setDelay(100);
        encoder.addFrame(first);
        // second frame: only an 8x6 green patch at (10, 5)
        encoder.setPosition(10, 5);
        encoder.setSize(8, 6);
        encoder.setDelay(250);
        encoder.addFrame(solid(8, 6, Color.GREEN));
        assertTrue(encoder.finish());

        GifDecoder decoder = decode(out);
        assertEquals(2, decoder.getFrameCount());
        assertEquals(40, decoder.getWidth());
        assertEquals(30, decoder.getHeight());
        assertEquals(100, decoder.getDelay(0));
        assertEquals(250, decoder.getDelay(1));
        Bitmap second = decoder.getFrame(1);
        // (10, 5) is the patch's top-left pixel and (17, 10) its bottom-right one.
        assertEquals(Color.GREEN, second.getPixel(10, 5));
        assertEquals(Color.GREEN, second.getPixel(17, 10));
        // outside the patch the first frame stays
        assertEquals(0, Color.alpha(second.getPixel(1, 1)));
        // (9, 5) is one pixel left of the patch and (18, 11) one pixel below and right of it, so
        // both must keep the first frame's red.
        assertEquals(Color.RED, second.getPixel(9, 5));
        assertEquals(Color.RED, second.getPixel(18, 11));
        assertEquals(Color.RED, second.getPixel(39, 29));
    }

    @Test
    public void transparentColourDecodesAsTransparent() {
        Bitmap frame = solid(20, 20, Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.MAGENTA);
        // The magenta square covers pixels 5 to 14, so (10, 10) falls inside it and (1, 1) in the
        // white border.
        new Canvas(frame).drawRect(5, 5, 15, 15, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setTransparent(Color.MAGENTA);
        encoder.start(out);
        encoder.addFrame(frame);
        encoder.finish();

        Bitmap decoded = decode(out).getFrame(0);
        assertEquals(0, Color.alpha(decoded.getPixel(10, 10)));
        assertEquals(Color.WHITE, decoded.getPixel(1, 1));
    }

    @Test
    public void aFrameOfManyColoursIsQuantizedCloseToItsPixels() {
        // 256 x 64 shades: more than one colour table holds, and more than 4096 LZW codes
        Bitmap frame = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 64; y++) {
                // Red and blue run across the 256 columns in opposite directions and green climbs
                // by 4 per row, up to 252.
                frame.setPixel(x, y, Color.rgb(x, y * 4, 255 - x));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setQuality(1);
        encoder.start(out);
        encoder.addFrame(frame);
        encoder.finish();

        Bitmap decoded = decode(out).getFrame(0);
        // Samples a grid every 15 columns and 9 rows and allows each channel to differ by less
        // than 40 from the source after quantizing.
        for (int x = 0; x < 256; x += 15) {
            for (int y = 0; y < 64; y += 9) {
                int expected = frame.getPixel(x, y);
                int actual = decoded.getPixel(x, y);
                assertTrue("pixel " + x + "," + y, Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
            }
        }
    }
}
