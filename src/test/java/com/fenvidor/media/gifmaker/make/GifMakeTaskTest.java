/*
 * Runs GifMakeTask from image frames to a finished GIF. photos() registers three solid red, green
 * and blue 64x48 JPEGs through MediaManager and wraps their uris with media options. photoInfo()
 * turns them into a GifInfo, as an editor intent would, and gives it its own output and work
 * paths. One test executes the task, idles the main looper until the listener reports finish or
 * failure, then decodes the GIF and checks its media store entry and thumbnail. The other test
 * points the output at a folder that does not exist and expects a null result.
 */
package com.fenvidor.media.gifmaker.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifMakeTaskTest {

    /** Three registered photos, as the album hands them to the editor. */
    static ArrayList<Uri> photos(Application app) {
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        String dir = new File(Environment.getExternalStorageDirectory(), "Photos").getAbsolutePath();
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // Each photo gets its own title and file name, p0.jpg to p2.jpg, in the same Photos
            // folder.
            Uri uri = MediaManager.addImage(app.getContentResolver(), "p" + i, 1000L * i, null, dir,
                    "p" + i + ".jpg", "image/jpeg", bitmap, null, new int[1]);
            // Size 64x48, rotation 0, the file path and image/jpeg are attached to the content
            // uri, as for photos chosen in the album.
            uris.add(UriUtil.appendMediaOptions(uri, 64, 48, 0, dir + "/p" + i + ".jpg", "image/jpeg", false));
        }
        return uris;
    }

    static GifInfo photoInfo(Application app, String name) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos(app));
        GifInfo info = GifInfo.initGIFMetaInfo(app, intent);
        // The output GIF and the work file are both named after the given name, so each test
        // writes its own files.
        info.gifPath = new File(Environment.getExternalStorageDirectory(), name + ".gif").getAbsolutePath();
        info.workPath = GifApp.getWorkDir() + "/" + name + ".gmd";
        return info;
    }

    @Test
    public void writesAndRegistersAGifFromImageFrames() throws Exception {
        TestMedia.install();
        Application app = RuntimeEnvironment.getApplication();
        GifInfo info = photoInfo(app, "made");
        // Index 0 is set on finish and index 1 on failure. An array lets the anonymous listener
        // set them.
        final boolean[] done = new boolean[2];
        MakeTaskListener listener = new MakeTaskListener() {
            public void onTaskQueued(GifMakeTask task) {
            }

            public void onTaskFinished(GifMakeTask task) {
                done[0] = true;
            }

            public void onTaskFailed(GifMakeTask task, Throwable error) {
                done[1] = true;
            }

            public void onTaskUpdated(GifMakeTask task) {
            }
        };

        GifMakeTask task = new GifMakeTask(app, info.gifPath, info.getExtra(), listener);
        task.execute();
        // Idles the main looper for up to 60 s so that callbacks posted there reach the listener.
        long end = System.currentTimeMillis() + 60000;
        while (!done[0] && !done[1] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue("finished", done[0]);
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.load(info.gifPath));
        assertEquals(3, decoder.getFrameCount());
        // The written delay must match the one the GifInfo was built with.
        assertEquals(info.gifDelay, decoder.getDelay(1));
        Bitmap second = decoder.getFrame(1);
        int center = second.getPixel(second.getWidth() / 2, second.getHeight() / 2);
        // The second photo was solid green, and the loose bounds allow for colour quantisation in
        // the encoded GIF.
        assertTrue(Color.green(center) > 200 && Color.red(center) < 60);
        assertNotNull(task.getResultUri());
        assertEquals(task.getResultUri(),
                MediaManager.getContentUri(app.getContentResolver(), null, info.gifPath).toString());
        // The thumbnail is a PNG named after the GIF, in the work folder's .thumbnail subfolder.
        assertTrue(new File(GifApp.getWorkDir() + "/.thumbnail/made.png").exists());
    }

    @Test
    public void anOutputFolderThatIsGoneFailsTheMake() throws Exception {
        TestMedia.install();
        Application app = RuntimeEnvironment.getApplication();
        GifInfo info = photoInfo(app, "lost");
        // The gone folder is never created, so the file cannot be written.
        info.gifPath = new File(Environment.getExternalStorageDirectory(), "gone/lost.gif").getAbsolutePath();

        GifMakeTask task = new GifMakeTask(app, info.gifPath, info.getExtra(), null);
        task.execute();

        // The test expects get() to give null when the output cannot be written.
        assertNull(task.get());
    }
}
