/*
 * Tests that GifFramePlayer, once its filter is attached to a view, returns the bitmap it is given
 * rather than a fresh decode of the frame's file. The project holds one 40x30 image frame with the
 * "Vignette0" filter, so composeFrame must route that frame through the filter.
 */
package com.fenvidor.media.gifmaker.gifedit.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifFramePlayerTest {

    /** A filtered make hands each frame through the filter thread and waits for its result. */
    @Test(timeout = 20000)
    public void filteredFrameComesBackFromTheFilter() throws Exception {
        // The 20 s timeout stops the test from hanging if the filter thread never answers
        // composeFrame.
        Context context = RuntimeEnvironment.getApplication();
        File png = new File(context.getFilesDir(), "f0.png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The file on disk is magenta while the input below is cyan, so the colour of the result
        // shows which of them was used.
        source.eraseColor(Color.MAGENTA);
        FileOutputStream out = new FileOutputStream(png);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String uri = "file://" + png.getPath();
        // A single-image project of 40x30 whose only frame points at the magenta PNG.
        GifInfo info = new GifInfo(new ArrayList<String>(Arrays.asList(uri)), uri, png.getPath(),
                GifInfo.MediaType_Images, 1, 0, 0, 40, 30, 0, 100, 10, 1f, 0, 0, "Vignette0");
        GifFrame frame = new GifFrame(0, uri, 100, 0, -1);
        info.mGifFrames.add(frame);

        GifFramePlayer player = new GifFramePlayer(context, info);
        // The filter needs a view to attach to, and must be set up before any frame is composed.
        player.initFilter(new FrameLayout(context));
        Bitmap input = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.CYAN);
        Bitmap result = player.composeFrame(context, input, frame, null, false);

        assertNotNull(result);
        // The centre pixel at (20, 15) must be exactly cyan, which shows the result came from the
        // input bitmap.
        assertEquals(Color.CYAN, result.getPixel(20, 15));
        // The player is released once the check has passed.
        player.release(false);
    }
}
