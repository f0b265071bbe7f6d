/*
 * Tests GifDecoder on GIF bytes built by TestGifs, checking frame count, delays and the composed
 * bitmaps, and that bytes which are not a GIF are refused. Frames are read by index from one
 * decoder, so the test also shows that stepping back to an earlier index yields that frame's own
 * pixels.
 */
package com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {

    static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff;

    /** 4x3: a red/green frame, then a blue 2x1 patch at (1,1) kept over it. */
    static byte[] twoFrames() {
        // Indices 0 to 3 pick RED, GREEN, BLUE and WHITE. The first frame's rows are 0,0,1,1, so
        // each row reads red, red, green, green. The second frame has indices 2,2 at (1,1) and
        // (2,1). Delays are 20 and 7 hundredths of a second, with no transparency.
        return TestGifs.gif(4, 3, new int[] {RED, GREEN, BLUE, WHITE},
                new TestGifs.Frame(0, 0, 4, 3, 20, -1,
                        0, 0, 1, 1,
                        0, 0, 1, 1,
                        0, 0, 1, 1),
                new TestGifs.Frame(1, 1, 2, 1, 7, -1, 2, 2));
    }

    @Test
    public void decodesFrameCountSizeDelaysAndComposesPartialFrames() {
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(twoFrames()));
        assertEquals(2, decoder.getFrameCount());
        // Delays come back in milliseconds, ten times the stored value: 20 gives 200 and 7 gives
        // 70.
        assertEquals(200, decoder.getDelay(0));
        assertEquals(70, decoder.getFrameDelay(1));

        Bitmap second = decoder.getFrame(1);
        assertEquals(4, second.getWidth());
        assertEquals(3, second.getHeight());
        // (0,1) and (3,1) sit just outside the blue patch, and (2,0) is on the row above it, so
        // they keep the first frame's red and green.
        assertEquals(RED, second.getPixel(0, 1));
        assertEquals(BLUE, second.getPixel(1, 1));
        assertEquals(BLUE, second.getPixel(2, 1));
        assertEquals(GREEN, second.getPixel(3, 1));
        assertEquals(GREEN, second.getPixel(2, 0));

        // going back starts again from the first frame
        Bitmap first = decoder.getFrame(0);
        // (1,1) is red here, so the blue patch drawn for the second frame has not carried over
        // into the first frame.
        assertEquals(RED, first.getPixel(1, 1));
        assertEquals(GREEN, first.getPixel(2, 1));
        // Index 2 is one past the last frame.
        assertNull(decoder.getFrame(2));
    }

    @Test
    public void dataThatIsNoGifIsRefused() {
        GifDecoder decoder = new GifDecoder();
        // Only the status is checked, not its value. Afterwards the decoder reports no frames and
        // returns null for index 0.
        assertNotEquals(GifDecoder.STATUS_OK, decoder.read("not a gif at all".getBytes()));
        assertEquals(0, decoder.getFrameCount());
        assertNull(decoder.getFrame(0));
    }
}
