/*
 * Tests GifInfo, the model of a GIF project. The first test writes a video project with a cropped
 * area, two frames and a text decoration to an encrypted work file, parses it back and checks that
 * fields and the frame-to-item links survive. The second test builds a GifInfo from a uri to a
 * three-frame GIF and checks the frame list, delays, frame uris and transparent colour.
 */
package com.fenvidor.media.gifmaker.gifedit.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.Settings;

import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.TestGifs;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GifInfoTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the app the same device id on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @Test
    public void workFileRoundTrips() throws Exception {
        GifInfo info = new GifInfo(new ArrayList<String>(Arrays.asList("file:///sdcard/a.mp4?w=640")), null,
                "/sdcard/a.mp4", GifInfo.MediaType_Video, 5, 1000, 3000, 640, 360, 90, 200, 10, 0.5f, 0, 4, "Vignette0");
        info.mGifFrames.add(new GifFrame(0, "video:///sdcard/a.mp4/1000000", 200, 0, -1));
        // The second frame lists deco item 7, so after reading, the id must still resolve to the
        // text item through getGifDecoItem.
        GifFrame removed = new GifFrame(1, "video:///sdcard/a.mp4/1200000", 200, 1, -1);
        removed.mDecoItemIds.add(7);
        info.mGifFrames.add(removed);
        // The item id 7 matches the id added to the second frame.
        GifDecoItem text = new GifDecoItem(7, 1, GifDecoItem.TEXT);
        text.text = "hello";
        text.rotation = 30f;
        info.mDecoItems.add(text);
        // The rect is 100 wide, the width checked after parsing.
        info.mCropRect = new RectF(10, 20, 110, 220);
        info.gifPath = "/sdcard/GM_a.gif";

        File dir = new File(context.getFilesDir(), "work");
        // writeEncryptedFile reports success as a boolean; the same folder and name are then used
        // to read the file back.
        assertTrue(FileUtil.writeEncryptedFile(context, dir.getPath(), "a.gmd", GifInfo.toJson(info, context)));
        GifInfo read = GifInfo.parseJson(FileUtil.readEncryptedFile(context, dir.getPath(), "a.gmd"));

        assertNotNull(read);
        assertEquals(GifInfo.MediaType_Video, read.mediaType);
        assertEquals(info.getSourceUri(), read.getSourceUri());
        assertEquals(360, read.getOrgWidth());
        assertEquals(1000, read.startTime);
        assertEquals(0.5f, read.rescaleFactor, 0f);
        assertEquals("Vignette0", read.filterName);
        assertEquals("/sdcard/GM_a.gif", read.gifPath);
        assertEquals(100f, read.mCropRect.width(), 0f);
        assertEquals(2, read.mGifFrames.size());
        assertEquals(1, read.getMadeCount());
        assertEquals("video:///sdcard/a.mp4/1200000", read.mGifFrames.get(1).mFrameUri);
        assertEquals("hello", read.getGifDecoItem(read.mGifFrames.get(1).mDecoItemIds.get(0)).text);
        assertEquals(30f, read.mDecoItems.get(0).rotation, 0f);
    }

    @Test
    public void gifIntentGivesFramesWithTheirDelaysAndFirstFrameTransparency() throws Exception {
        int white = 0xffffffff;
        // A 4x2 GIF with a four-colour palette whose entry 3 is white. Frame delays of 20, 7 and
        // 30 hundredths of a second should become 200, 70 and 300 ms. Only the first frame has
        // transparency index 3; the others pass -1. Each frame then lists eight palette indices,
        // one per pixel.
        byte[] gif = TestGifs.gif(4, 2, new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, white},
                new TestGifs.Frame(0, 0, 4, 2, 20, 3, 0, 1, 3, 3, 0, 1, 3, 3),
                new TestGifs.Frame(0, 0, 4, 2, 7, -1, 2, 2, 2, 2, 2, 2, 2, 2),
                new TestGifs.Frame(0, 0, 4, 2, 30, -1, 1, 1, 1, 1, 1, 1, 1, 1));
        File file = new File(context.getFilesDir(), "three.gif");
        FileOutputStream out = new FileOutputStream(file);
        out.write(gif);
        out.close();
        // Unlike the PNG in the deco tests, this uri passes true as the last option.
        Uri uri = UriUtil.appendMediaOptions(Uri.fromFile(file), 4, 2, 0, file.getPath(), "image/gif", true);

        GifInfo info = GifInfo.initGIFMetaInfo(context, new Intent().setData(uri));

        assertNotNull(info);
        assertEquals(GifInfo.MediaType_Gif, info.mediaType);
        assertEquals(3, info.mGifFrames.size());
        assertEquals(200, info.mGifFrames.get(0).mDelay);
        assertEquals(70, info.mGifFrames.get(1).mDelay);
        assertEquals(300, info.mGifFrames.get(2).mDelay);
        // A frame uri names the GIF path and the frame index, here 2 for the third frame, and
        // repeats the size and rotation as query options.
        assertEquals("gif://" + file.getPath() + "/2?w=4&h=2&r=0", info.mGifFrames.get(2).mFrameUri);
        // Index 3 of the first frame maps through the palette to white.
        assertEquals(Integer.valueOf(white), info.getTransColor());
    }
}
