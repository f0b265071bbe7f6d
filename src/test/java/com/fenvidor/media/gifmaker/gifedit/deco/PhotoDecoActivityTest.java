/*
 * Robolectric tests for PhotoDecoActivity, which lays animated stickers from the gifcon folder
 * over a still photo. Most tests open the screen on a blue 200x160 PNG, pick a sticker from
 * frameList, confirm the save dialog and take the bundle sent to MakeActivity. They then run
 * GifMakeTask on that bundle by hand and decode the output to check its pixels and frame timing.
 * Other tests cover a make whose sticker or photo has gone, two stickers combined, a sticker pack
 * fetched from a local HTTP server, and a discard that must leave no work file. setUp empties the
 * gifcon and work folders so each test sees only the stickers it copies in.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;
import com.fenvidor.media.gifmaker.make.GifMakeTask;
import com.fenvidor.media.gifmaker.make.MakeActivity;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoDecoActivityTest {
    /**
     * Pure blue, far from the red, yellow, green and purple of the stickers, so a pixel check can
     * tell photo from sticker.
     */
    private static final int PHOTO = Color.rgb(0, 0, 255);
    private Context context;
    private File gifconDir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestMedia.install();
        // A fixed ANDROID_ID gives the app the same device id on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // the app settles its folders on a thread of its own at start
        for (int i = 0; i < 200 && PrefsDialogHelper.getDefaultDir(context) == null; i++) {
            // At most 200 polls of 25 ms, about 5 s, after which the test goes on even if the
            // folder is still null.
            Thread.sleep(25);
        }
        // A short extra pause gives the start-up thread more time before the gifcon and work paths
        // are read below.
        Thread.sleep(50);
        gifconDir = new File(GifApp.getGifconDir());
        // Creating the gifcon folder first means listing it returns an array even on a fresh run.
        gifconDir.mkdirs();
        for (File dir : new File[]{gifconDir, new File(GifApp.getWorkDir())}) {
            // Only plain files are removed, which clears stickers and work files left by earlier
            // tests.
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    /** A blue 200x160 PNG, as the album hands it over: uri with size, rotation and path. */
    private Intent photoIntent() throws Exception {
        File file = new File(context.getExternalFilesDir(null), "photo.png");
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The uri carries a size of 200x160, rotation 0, the file path and the PNG type;
        // "is_vedio" false marks the source as a still image.
        Uri uri = UriUtil.appendMediaOptions(Uri.fromFile(file), 200, 160, 0, file.getPath(), "image/png", false);
        return new Intent(context, PhotoDecoActivity.class).setData(uri).putExtra("is_vedio", false);
    }

    private void copyAsset(String name, File dir) throws Exception {
        // Stickers are copied from the app's bundled assets; Files.copy fails if the target
        // exists, which the clearing in setUp prevents.
        try (InputStream in = context.getAssets().open("gifcon/" + name)) {
            Files.copy(in, new File(dir, name).toPath());
        }
    }

    private static void idle() throws InterruptedException {
        // Ten rounds, each moving the main looper on by 50 ms and sleeping 10 ms in real time.
        // Background threads get a chance to post their results, and the looper then runs them,
        // about 500 ms of simulated time in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down at (100, 100), then a move and an up at the offset 10 and 20 ms later, all sharing
        // one down time so the view sees a single gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    private static boolean near(int color, int r, int g, int b) {
        // Each channel must lie within 59 of its target, which allows for GIF palette loss and
        // scaling; for example (30, 20, 220) counts as blue.
        return Math.abs(Color.red(color) - r) < 60 && Math.abs(Color.green(color) - g) < 60
                && Math.abs(Color.blue(color) - b) < 60;
    }

    @Test
    public void stickerPlacedAndSavedIsMadeOverThePhotoAndItsWorkReopens() throws Exception {
        copyAsset("gifcon_red.gif", gifconDir);   // frames: red, then yellow
        PhotoDecoActivity activity = Robolectric.buildActivity(PhotoDecoActivity.class, photoIntent()).setup().get();
        idle();
        // the photo shows in the crop view once its faces are looked for
        View root = activity.getWindow().getDecorView();
        // The whole window is drawn into a bitmap so the test can read what is actually on screen.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        activity.cropView.getLocationInWindow(at);
        RectF shown = activity.getPhotoRect();
        // The crop view's window offset plus the centre of the shown photo gives the screen pixel
        // at the photo's middle, which must be blue.
        assertTrue(near(screen.getPixel(at[0] + (int) shown.centerX(), at[1] + (int) shown.centerY()), 0, 0, 255));
        // Position 1 is the first sticker, because position 0 is the album entry.
        activity.frameList.performItemClick(null, 1, 1);
        idle();
        assertEquals(View.VISIBLE, activity.movieView.getVisibility());
        // The sticker is moved 40 px right and 32 px down in view pixels.
        drag(activity.movieView, 40, 32);

        activity.showSaveDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent make = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakeActivity.class.getName(), make.getComponent().getClassName());
        Bundle extra = make.getBundleExtra("extra");

        // the make board's worker runs the job from this bundle
        GifMakeTask task = new GifMakeTask(context, extra.getString("gifPath"), extra, null);
        task.execute();
        // get blocks until the background make has finished.
        task.get();
        idle();
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(Files.readAllBytes(new File(extra.getString("gifPath")).toPath())));
        assertEquals(2, decoder.getFrameCount());
        RectF photo = activity.getPhotoRect();
        // The photo is 200 px wide but shown photo.width() px wide, so view offsets are scaled up.
        // If it is shown 100 px wide, the factor is 2 and the dragged sticker centre lands at (100
        // + 80, 80 + 64) = (180, 144).
        float factor = 200f / photo.width();
        int x = Math.round(100 + 40 * factor);
        int y = Math.round(80 + 32 * factor);
        // The sticker starts centred on the photo at (100, 80), so the dragged centre shows its
        // red first frame and its yellow second frame.
        assertTrue(near(decoder.getFrame(0).getPixel(x, y), 255, 0, 0));
        assertTrue(near(decoder.getFrame(1).getPixel(x, y), 255, 255, 0));
        // Blue at the old centre shows the sticker really moved, and blue at (5, 5) shows the
        // photo fills the frame.
        assertTrue(near(decoder.getFrame(1).getPixel(100, 80), 0, 0, 255));
        assertTrue(near(decoder.getFrame(1).getPixel(5, 5), 0, 0, 255));

        // the work file opens the screen again with the sticker where it was put
        String workPath = extra.getString("workPath");
        assertTrue(new File(workPath).getName().startsWith("deco"));
        GifInfo work = GifInfo.parseJson(FileUtil.readEncryptedFile(context, workPath, null));
        assertEquals(extra.getString("decoUri"), work.decoUri);
        // The reopening intent carries only the work path, so the photo, sticker and position must
        // all come from the work file.
        PhotoDecoActivity reopened = Robolectric.buildActivity(PhotoDecoActivity.class,
                new Intent(context, PhotoDecoActivity.class).putExtra("workPath", workPath)).setup().get();
        idle();
        assertEquals(View.VISIBLE, reopened.movieView.getVisibility());
        // A 2 px tolerance allows for rounding when positions are saved and restored.
        assertEquals(activity.movieView.getTranslationX(), reopened.movieView.getTranslationX(), 2f);
        assertEquals(activity.movieView.getTranslationY(), reopened.movieView.getTranslationY(), 2f);
    }

    /** The red sticker put on the photo and saved: the bundle the make board gets. */
    private Bundle savedStickerMake() throws Exception {
        copyAsset("gifcon_red.gif", gifconDir);   // frames: red, then yellow
        PhotoDecoActivity activity = Robolectric.buildActivity(PhotoDecoActivity.class, photoIntent()).setup().get();
        idle();
        activity.frameList.performItemClick(null, 1, 1);
        idle();
        activity.showSaveDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity().getBundleExtra("extra");
    }

    @Test
    public void aStickerMakeWhoseStickerOrPhotoIsGoneFails() throws Exception {
        Bundle extra = savedStickerMake();
        File made = new File(extra.getString("gifPath"));

        File sticker = new File(gifconDir, "gifcon_red.gif");
        File moved = new File(gifconDir, "moved.gif");
        // With the sticker file gone, the make must return null and leave no output file.
        assertTrue(sticker.renameTo(moved));
        GifMakeTask task = new GifMakeTask(context, made.getPath(), extra, null);
        task.execute();
        assertNull(task.get());
        idle();
        assertFalse(made.exists());

        // The sticker is put back and the photo deleted instead, so the second run fails on the
        // other input alone.
        assertTrue(moved.renameTo(sticker));
        assertTrue(new File(context.getExternalFilesDir(null), "photo.png").delete());
        task = new GifMakeTask(context, made.getPath(), extra, null);
        task.execute();
        assertNull(task.get());
        idle();
        assertFalse(made.exists());
    }

    @Test
    public void stickersCombinedKeepTheirTimingAndEachOneAnimates() throws Exception {
        Bundle extra = savedStickerMake();
        // the sticker twice, 40 px wide, the second one left of the first
        Uri sticker = Uri.parse(extra.getString("decoUri"));
        String path = UriUtil.getFilePath(sticker);
        ArrayList<String> stickers = new ArrayList<>();
        // Each sticker is 40x40 and offset 50 px either side of the photo centre at x = 100,
        // giving centres at x = 150 and x = 50.
        stickers.add(UriUtil.appendImageOptions(sticker, 40, 40, 0, path, 50, 0).toString());
        stickers.add(UriUtil.appendImageOptions(sticker, 40, 40, 0, path, -50, 0).toString());
        extra.remove("decoUri");
        // The single decoUri is taken out and replaced by the decoUris list, so the make sees only
        // the list.
        extra.putStringArrayList("decoUris", stickers);

        GifMakeTask task = new GifMakeTask(context, extra.getString("gifPath"), extra, null);
        task.execute();
        assertNotNull(task.get());

        GifDecoder source = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, source.read(Files.readAllBytes(new File(path).toPath())));
        GifDecoder made = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, made.read(Files.readAllBytes(new File(extra.getString("gifPath")).toPath())));
        assertEquals(2, made.getFrameCount());
        // Combining stickers may regroup frames, but the total running time must match the source
        // sticker's.
        assertEquals(source.getDelay(0) + source.getDelay(1), made.getDelay(0) + made.getDelay(1));
        assertTrue(near(made.getFrame(1).getPixel(150, 80), 255, 255, 0));
        // Both centres show yellow in frame 1 at the photo's vertical middle (y = 80), so each
        // sticker advances to its second frame.
        assertTrue(near(made.getFrame(1).getPixel(50, 80), 255, 255, 0));
    }

    @Test
    public void downloadEntryFetchesTheGifconPackAndListsIt() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip is built in memory and holds one entry, the green sticker renamed gifcon_dl.gif.
        try (ZipOutputStream out = new ZipOutputStream(zip); InputStream gif = context.getAssets().open("gifcon/gifcon_green.gif")) {
            out.putNextEntry(new ZipEntry("gifcon_dl.gif"));
            byte[] buffer = new byte[4096];
            // The copy loop stops when read returns 0 or -1 at the end of the asset.
            for (int n; (n = gif.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        }
        // Port 0 picks a free loopback port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/gifcon_1.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            PhotoDecoActivity activity = Robolectric.buildActivity(PhotoDecoActivity.class, photoIntent()).setup().get();
            idle();
            // an empty gifcon folder: the album entry and the download entry
            assertEquals(2, activity.frameAdapter.getCount());
            // Position 1 is the download entry here, since no stickers were copied in.
            activity.frameList.performItemClick(null, 1, 1);
            // At most 40 idle rounds are spent waiting for the downloaded sticker's uri to fill in
            // the list item.
            for (int i = 0; i < 40 && ((GifFrame) activity.frameAdapter.getItem(1)).mFrameUri == null; i++) {
                idle();
            }
            // The count stays at 2, with the fetched sticker now at position 1.
            assertEquals(2, activity.frameAdapter.getCount());
            GifFrame listed = (GifFrame) activity.frameAdapter.getItem(1);
            assertNotNull(listed.mFrameUri);
            assertTrue(listed.mFrameUri.endsWith("gifcon_dl.gif"));
        } finally {
            // The server is stopped at once, even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void discardLeavesNoWorkFile() throws Exception {
        copyAsset("gifcon_purple.gif", gifconDir);
        ActivityController<PhotoDecoActivity> controller = Robolectric.buildActivity(PhotoDecoActivity.class, photoIntent()).setup();
        PhotoDecoActivity activity = controller.get();
        idle();
        activity.frameList.performItemClick(null, 1, 1);
        idle();
        // Back, with a sticker placed, brings up a dialog, and its negative button discards the
        // work.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra is read with a default of true, so passing requires an explicit false to be
        // set.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("is_refresh", true));
        // Only files are counted, and a missing work folder counts as empty.
        File[] works = new File(GifApp.getWorkDir()).listFiles(f -> f.isFile());
        assertEquals(0, works == null ? 0 : works.length);
    }
}
