/*
 * Robolectric tests that drive GifEditActivity from start to result. Each test writes its sources
 * to the emulated external storage: JPEG photos, a small GIF, or video frames registered with the
 * shadow retriever. It then starts the editor with an intent naming them and pumps the main looper
 * until the worker has read every frame. After that it presses the editor's views, dialogs and
 * fragments and checks GifInfo, the hosted fragment, the started intent or the activity's result.
 * setUp runs before every test so each one starts from the same storage and permission state.
 * GifFrameFragmentTest reuses open, streamIntent and photos, so they are static and
 * package-visible.
 */
package com.fenvidor.media.gifmaker.gifedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.TestGifs;
import com.fenvidor.media.gifmaker.make.MakeActivity;
import com.fenvidor.media.gifmaker.gifedit.view.CropOverlay;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.GifTempUtil;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import com.sun.net.httpserver.HttpServer;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the pixel checks such as reddish
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEditActivityTest {

    /**
     * Replaced in every setUp, so no state carries from one test to the next.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Writes a fixed ANDROID_ID into the secure settings, so any code that reads it sees the
        // same value in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Marks both storage permissions as granted on the shadow application, so the editor's
        // file reads and writes are not turned away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        // the device's free storage (the editor keeps temp works only with 5 MB free)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Photo files, as the album hands them to the editor. */
    static ArrayList<Uri> photos(int... colors) throws Exception {
        // The photos share one folder, and mkdirs is harmless when an earlier call already made
        // it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Photos");
        dir.mkdirs();
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Each photo is a 64 by 48 solid colour, and that size is repeated in the uri built
            // below.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = new File(dir, "p" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Quality 95 keeps a solid colour close to its source, so reddish's loose thresholds
            // still hold after JPEG compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            // the first native decode runs here, on the test's thread, not on a loader thread
            android.graphics.BitmapFactory.decodeFile(file.getPath());
            // The uri carries the size, path and mime type that the album would attach, so the
            // editor reads them from the uri.
            uris.add(UriUtil.appendMediaOptions(Uri.fromFile(file), 64, 48, 0, file.getPath(), "image/jpeg", false));
        }
        return uris;
    }

    static Intent streamIntent(ArrayList<Uri> uris) {
        // The list travels as EXTRA_STREAM, the entry for several images, which opens the editor
        // in images mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifEditActivity.class);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return intent;
    }

    /** Starts the editor and waits until its frames are read. */
    static GifEditActivity open(Intent intent) throws InterruptedException {
        // setup runs create, start and resume, so loading has already begun when this returns.
        GifEditActivity activity = Robolectric.buildActivity(GifEditActivity.class, intent).setup().get();
        // A 30 second limit stops a stuck loader from hanging the run; the test's assertions then
        // fail instead.
        long end = System.currentTimeMillis() + 30000;
        // The main looper must be pumped while the worker reads frames, because it posts its
        // results there. A null worker ends the loop at once. The sleep gives the loader thread
        // time to advance.
        while (activity.worker != null && activity.worker.isEditing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs callbacks the worker posted just before it stopped editing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean reddish(int pixel) {
        // Pure red (255, 0, 0) passes. A JPEG-shifted red such as (250, 10, 5) also passes. Green
        // or blue fails.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    static File gifFile(String name) throws Exception {
        int white = 0xffffffff;
        // A 4 by 2 GIF with a four-colour table and three frames, written to the root of external
        // storage under the given name.
        byte[] gif = TestGifs.gif(4, 2, new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, white},
                new TestGifs.Frame(0, 0, 4, 2, 20, 3, 0, 1, 3, 3, 0, 1, 3, 3),
                new TestGifs.Frame(0, 0, 4, 2, 7, -1, 2, 2, 2, 2, 2, 2, 2, 2),
                new TestGifs.Frame(0, 0, 4, 2, 30, -1, 1, 1, 1, 1, 1, 1, 1, 1));
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(gif);
        out.close();
        return file;
    }

    /** The fragment the activity hosts in fragment_container, after its transaction ran. */
    private static <T> T hosted(GifEditActivity activity, Class<T> type) {
        // The click only queues the transaction. Idling, executing pending transactions and idling
        // again runs the commit and then the work the new fragment posted.
        idle();
        activity.getFragmentManager().executePendingTransactions();
        idle();
        // Fails the test if the activity hosts a different fragment or none.
        assertTrue(type.isInstance(activity.fragment));
        return type.cast(activity.fragment);
    }

    @Test
    public void opensAListOfImagesAndShowsTheFirstFrame() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));

        assertFalse(activity.isFinishing());
        assertEquals(GifInfo.MediaType_Images, activity.getGifInfo().mediaType);
        assertEquals(3, activity.getGifInfo().mGifFrames.size());
        assertEquals(3, activity.frameAdapter.getCount());
        // The preview's drawable is cast to BitmapDrawable, so any other drawable type fails here
        // with a ClassCastException.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        assertTrue(reddish(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void opensAGifWithTheViewersDelaysAndTransparency() throws Exception {
        File file = gifFile("viewer.gif");
        Intent intent = new Intent(app, GifEditActivity.class);
        intent.setData(UriUtil.appendMediaOptions(Uri.fromFile(file), 4, 2, 0, file.getPath(), "image/gif", true));
        intent.putExtra("is_vedio", false);
        intent.putExtra("firstTransparency", true);
        intent.putExtra("firstTransColor", Color.WHITE);
        intent.putExtra("frameDelays", new int[] {200, 70, 300});

        GifInfo info = open(intent).getGifInfo();

        assertEquals(GifInfo.MediaType_Gif, info.mediaType);
        assertEquals(3, info.mGifFrames.size());
        assertEquals(70, info.mGifFrames.get(1).mDelay);
        assertEquals(Integer.valueOf(Color.WHITE), info.getTransColor());
    }

    @Test
    public void opensAVideoRangeAsFramesAtTheDelay() throws Exception {
        // An empty file is enough: the shadow retriever serves frames registered against this
        // path.
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        new FileOutputStream(video).close();
        for (int i = 0; i < 5; i++) {
            Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.RED);
            // Frame times are in microseconds, as MediaMetadataRetriever expects, so the five red
            // frames sit 200 ms apart, from 0 to 800 ms.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 200000L * i, frame);
        }
        Intent intent = new Intent(app, GifEditActivity.class);
        intent.setData(UriUtil.appendVideoOptions(Uri.fromFile(video), 32, 24, 0, video.getPath(), "video/mp4",
                0, 1000, 5, true));
        intent.putExtra("width", 32);
        intent.putExtra("height", 24);
        intent.putExtra("delay", 200);
        intent.putExtra("quality", 10);
        intent.putExtra("is_video", true);

        // The five registered frames must become five GifInfo frames at the intent's 200 ms delay.
        GifInfo info = open(intent).getGifInfo();

        assertEquals(GifInfo.MediaType_Video, info.mediaType);
        assertEquals(5, info.mGifFrames.size());
        assertEquals(200, info.gifDelay);
    }

    @Test
    public void aMissingGifFileClosesTheEditor() throws Exception {
        File missing = new File(Environment.getExternalStorageDirectory(), "gone.gif");
        Intent intent = new Intent(app, GifEditActivity.class);
        intent.setData(UriUtil.appendMediaOptions(Uri.fromFile(missing), 4, 2, 0, missing.getPath(), "image/gif", true));

        // Opens without the open helper: the editor gives up during setup, before any worker runs.
        GifEditActivity activity = Robolectric.buildActivity(GifEditActivity.class, intent).setup().get();

        // A missing file must finish the editor with RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void stepsFramesAndDropsSelectedOnesButKeepsTwo() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));

        // Next moves from frame 0 to 1, and previous returns to 0.
        activity.findViewById(R.id.image_next).performClick();
        assertEquals(1, activity.currentFrameIndex());
        activity.findViewById(R.id.image_prev).performClick();
        assertEquals(0, activity.currentFrameIndex());

        // Select mode turns strip clicks into removal marks. The click on frame 1 marks it. The
        // click on frame 2 is refused because only one frame would remain, so two frames are still
        // made.
        activity.findViewById(R.id.image_select).performClick();
        assertTrue(activity.worker.isSelecting());
        activity.frameList.performItemClick(null, 1, 1);
        activity.frameList.performItemClick(null, 2, 2);
        GifInfo info = activity.getGifInfo();
        assertEquals(1, info.mGifFrames.get(1).bRemoval);
        assertEquals(0, info.mGifFrames.get(2).bRemoval);
        assertEquals(2, info.getMadeCount());
    }

    @Test
    public void delayAndReverseReachTheMadeGif() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        GifInfo info = activity.getGifInfo();

        // Opens the delay panel, moves the seek bar to 50 and ends the touch. It ticks reverse and
        // applies the changes.
        activity.findViewById(R.id.text_delay_panel).performClick();
        SeekBar seekDelay = (SeekBar) activity.findViewById(R.id.seek_delay);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekDelay).getOnSeekBarChangeListener();
        listener.onProgressChanged(seekDelay, 50, true);
        listener.onStopTrackingTouch(seekDelay);
        activity.findViewById(R.id.check_reverse).performClick();
        activity.findViewById(R.id.text_delay_apply).performClick();

        // Progress 50 gives 500 ms for frame 0 once the delay factor is applied, and reverse is
        // stored as -1.
        assertEquals(500, info.mGifFrames.get(0).getDelayMs(info.delayFactor));
        assertEquals(-1, info.bReverse);
        // The save bundle must carry both edits on to the made GIF.
        Bundle extra = save(activity).getBundleExtra("extra");
        assertEquals(-1, extra.getInt("bReverse"));
        assertEquals(info.delayFactor, extra.getFloat("delayFactor"), 0f);
    }

    /** Saves through the title bar's save button and the dialog; returns the intent it started. */
    private static Intent save(GifEditActivity activity) {
        // The title bar's right button asks for confirmation first, so the dialog's positive
        // button must be pressed. The idle runs the start that the button posts.
        activity.findViewById(R.id.image_right).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity removes the intent from the queue, so each save call sees only
        // the activity its own save started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void saveHandsTheWorkToMakeActivity() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));

        Intent make = save(activity);

        assertEquals(MakeActivity.class.getName(), make.getComponent().getClassName());
        assertNotNull(make.getParcelableArrayListExtra("madeGifPaths"));
        assertFalse(make.getBooleanExtra("overwrite", true));
        assertFalse(make.getBooleanExtra("is_filter", true));
        Bundle extra = make.getBundleExtra("extra");
        assertTrue(extra.getString("gifPath").endsWith(".gif"));
        assertEquals(3, extra.getParcelableArrayList("mGifFrames").size());
        String workPath = extra.getString("workPath");
        // The work file is read through the same encrypted-file helper, and its parsed gifPath
        // must match the bundle's.
        GifInfo work = GifInfo.parseJson(FileUtil.readEncryptedFile(app, workPath, null));
        assertEquals(extra.getString("gifPath"), work.gifPath);

        // the make board hands back what it made: leaving the editor asks its caller to refresh
        ArrayList<Bundle> made = new ArrayList<>();
        made.add(extra);
        // Feeds MakeActivity's result back with the made bundle. Leaving afterwards must then set
        // is_refresh on the editor's result.
        shadowOf(activity).receiveResult(make, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("madeGifPaths", made));
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_refresh", false));
    }

    @Test
    public void keptTempWorkReopensWithItsEdits() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        activity.findViewById(R.id.text_delay_panel).performClick();
        activity.findViewById(R.id.check_reverse).performClick();
        activity.findViewById(R.id.text_delay_apply).performClick();

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_refresh", false));
        String temp = GifTempUtil.buildTempPath(app, activity.getGifInfo().gifPath, ".temp");
        assertTrue(new File(temp).exists());
        GifInfo reopened = open(new Intent(app, GifEditActivity.class).putExtra("workPath", temp)).getGifInfo();
        assertEquals(3, reopened.mGifFrames.size());
        assertEquals(-1, reopened.bReverse);
    }

    @Test
    public void frameEditorDeletesFramesButNotBelowTwo() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        activity.findViewById(R.id.text_edit).performClick();
        GifFrameFragment frames = hosted(activity, GifFrameFragment.class);
        GridView grid = (GridView) frames.getView().findViewById(R.id.grid_frames);

        grid.performItemClick(null, 0, 0);
        frames.getView().findViewById(R.id.text_hide).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        frames.getView().findViewById(R.id.text_right).performClick();
        idle();

        GifInfo info = activity.getGifInfo();
        assertEquals(2, info.mGifFrames.size());
        assertEquals(null, activity.fragment);

        activity.findViewById(R.id.text_edit).performClick();
        frames = hosted(activity, GifFrameFragment.class);
        grid = (GridView) frames.getView().findViewById(R.id.grid_frames);
        grid.performItemClick(null, 0, 0);
        frames.getView().findViewById(R.id.text_hide).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        assertEquals(app.getString(R.string.msg_remove_restricted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, info.mGifFrames.get(0).bRemoval);

        // back goes to the open editor first: it clears its selection, then closes
        activity.onBackPressed();
        // The first back only clears the fragment's selection, so the fragment is still hosted.
        assertTrue(activity.fragment instanceof GifFrameFragment);
        activity.onBackPressed();
        idle();
        assertEquals(null, activity.fragment);
        // The second back closes the fragment but not the editor.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void textItemIsAppliedToTheCurrentFrame() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        activity.findViewById(R.id.text_deco).performClick();
        DecoTextFragment deco = hosted(activity, DecoTextFragment.class);
        View root = deco.getView();

        // header_text opens the text input, and text_confirm places the typed text. text_right
        // then applies it to the current frame, which is frame 0.
        root.findViewById(R.id.header_text).performClick();
        ((EditText) root.findViewById(R.id.edit_autofit)).setText("hello");
        root.findViewById(R.id.text_confirm).performClick();
        root.findViewById(R.id.text_right).performClick();
        idle();

        GifInfo info = activity.getGifInfo();
        // The applied text becomes one deco item, its id is linked to frame 0, and one view is
        // added to the preview's deco layer.
        assertEquals(1, info.mDecoItems.size());
        assertEquals("hello", info.mDecoItems.get(0).text);
        assertTrue(info.mGifFrames.get(0).mDecoItemIds.contains(info.mDecoItems.get(0).id));
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.frame_deco)).getChildCount());
    }

    @Test
    public void aTextItemLeftWithoutApplyingLeavesTheFramesAsTheyWere() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        activity.findViewById(R.id.text_deco).performClick();
        View root = hosted(activity, DecoTextFragment.class).getView();
        root.findViewById(R.id.header_text).performClick();
        ((EditText) root.findViewById(R.id.edit_autofit)).setText("hello");
        root.findViewById(R.id.text_confirm).performClick();

        // Back with an unapplied item asks first, and the negative answer drops it. No deco item
        // or frame link may remain.
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, activity.getGifInfo().mDecoItems.size());
        assertTrue(activity.getGifInfo().mGifFrames.get(0).mDecoItemIds.isEmpty());
    }

    @Test
    public void reopenedCropKeepsTheSavedCircle() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        // A saved crop shape of 2 is set before the crop editor opens, and the fragment must start
        // with that shape.
        activity.getGifInfo().mCropShape = 2;

        activity.findViewById(R.id.text_crop).performClick();
        GifCropFragment crop = hosted(activity, GifCropFragment.class);
        idle();

        assertEquals(2, crop.shape);
    }

    @Test
    public void cropIsAppliedToTheGif() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        activity.findViewById(R.id.text_crop).performClick();
        GifCropFragment crop = hosted(activity, GifCropFragment.class);
        com.fenvidor.media.gifmaker.gifedit.tool.crop.CropImageView cropView =
                (com.fenvidor.media.gifmaker.gifedit.tool.crop.CropImageView) crop.getView().findViewById(R.id.crop_image);
        // The rectangle shape's control must be showing once the crop editor is up.
        assertTrue(crop.getView().findViewById(R.id.text_rect).isShown());
        long end = System.currentTimeMillis() + 10000;
        // Crop regions fill in after the fragment opens, so this polls for up to 10 seconds before
        // applying.
        while (cropView.cropRegions.isEmpty() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }

        crop.getView().findViewById(R.id.text_right).performClick();
        idle();

        GifInfo info = activity.getGifInfo();
        assertNotNull(info.mCropRect);
        // The applied crop must be narrower than the frame but not empty, and the editor must
        // close.
        assertTrue(info.mCropRect.width() > 0 && info.mCropRect.width() < info.getFrameWidth());
        assertEquals(null, activity.fragment);
        // Display width is the crop width times the rescale factor, cut to an int and rounded down
        // to an even number. A width of 63 at factor 1 gives 62.
        assertEquals((int) (info.mCropRect.width() * info.rescaleFactor) / 2 * 2, info.getDisplayWidth());
    }

    /** A touch on a round crop's ring, right of its centre and a little above, takes the right edge. */
    @Test
    public void roundCropRingRightOfCentreTakesTheRightEdge() {
        CropOverlay box = new CropOverlay(new View(app));
        // Bounds of 200 by 200 with a 100 by 100 box centred on (100, 100). The point (150, 95)
        // lies on the box's right side, 5 above the centre, and the test expects handle 4 there.
        box.initialize(new Matrix(), new Rect(0, 0, 200, 200), new RectF(50, 50, 150, 150), 0, true, true);
        assertEquals(4, box.getHandleAt(150, 95));
    }

    @Test
    public void stickerIsAppliedToTheCurrentFrame() throws Exception {
        // User stickers live in the stickers folder name with ".user" appended. A 16 by 16 yellow
        // PNG is written there before the editor opens.
        File userStickers = new File(GifApp.getStickersDir() + ".user");
        userStickers.mkdirs();
        Bitmap star = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        star.eraseColor(Color.YELLOW);
        File sticker = new File(userStickers, "star.png");
        FileOutputStream out = new FileOutputStream(sticker);
        star.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        activity.findViewById(R.id.text_sticker).performClick();
        DecoStickerFragment deco = hosted(activity, DecoStickerFragment.class);
        View root = deco.getView();

        // Switches the grid to user stickers. It picks position 1, confirms, then applies to frame
        // 0.
        root.findViewById(R.id.text_user_sticker).performClick();
        ((GridView) root.findViewById(R.id.grid_sticker)).performItemClick(null, 1, 1);
        root.findViewById(R.id.text_confirm_s).performClick();
        root.findViewById(R.id.text_right).performClick();
        idle();

        GifInfo info = activity.getGifInfo();
        assertEquals(1, info.mDecoItems.size());
        // The test expects the new item to have type 20 and the written file's absolute path.
        assertEquals(20, info.mDecoItems.get(0).type);
        assertEquals(sticker.getAbsolutePath(), info.mDecoItems.get(0).stickerPath);
        assertTrue(info.mGifFrames.get(0).mDecoItemIds.contains(info.mDecoItems.get(0).id));
    }

    @Test
    public void chosenFilterReachesTheMadeGif() throws Exception {
        // With the filters folder present, the filter button shows the list at once instead of
        // offering a download.
        new File(GifApp.getFiltersDir()).mkdirs();
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        // The name at index 3 is the one expected from a click on list position 3, so list
        // positions must follow FilterManager's name order.
        String name = new FilterManager(activity).getFilterNames().get(3);

        activity.findViewById(R.id.text_filter).performClick();
        View filters = activity.findViewById(R.id.list_filter);
        assertEquals(View.VISIBLE, filters.getVisibility());
        ((AdapterView<?>) filters).performItemClick(null, 2, 2);
        // a later choice, past the filter's 100 ms guard, replaces the first
        Thread.sleep(150);
        ((AdapterView<?>) filters).performItemClick(null, 3, 3);

        // Only the later choice sticks, and save must pass it on with is_filter set.
        assertEquals(name, activity.getGifInfo().filterName);
        Intent make = save(activity);
        assertTrue(make.getBooleanExtra("is_filter", false));
        assertEquals(name, make.getBundleExtra("extra").getString("filterName"));
    }

    @Test
    public void missingFilterPackIsDownloadedFromTheServerAndUnzippedIntoTheFiltersFolder() throws Exception {
        byte[] icon = {7, 8, 9};
        // A loopback server on a free port, given by port 0, serves a zip holding one entry,
        // Sepia.png, with the icon bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/filter_1.zip", exchange -> {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("Sepia.png"));
                out.write(icon);
                out.closeEntry();
            }
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        try {
            // Points the app's server_url preference at the local server, and commit writes it
            // before the editor opens.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN)));
            // With no filters folder, the filter button offers a download instead of the list.
            assertFalse(new File(GifApp.getFiltersDir()).exists());
            AtomicBoolean refreshed = new AtomicBoolean();
            // The adapter's change notice is the sign that the download and unzip have finished.
            activity.filterAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    refreshed.set(true);
                }
            });

            activity.findViewById(R.id.text_filter).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Polls up to 200 times at 50 ms, about 10 seconds, idling so posted work runs.
            for (int i = 0; i < 200 && !refreshed.get(); i++) {
                Thread.sleep(50);
                idle();
            }

            assertTrue(refreshed.get());
            // The entry must be unzipped byte for byte into the filters folder. The list must then
            // show every filter FilterManager now finds.
            assertArrayEquals(icon, Files.readAllBytes(new File(GifApp.getFiltersDir(), "Sepia.png").toPath()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.list_filter).getVisibility());
            assertEquals(new FilterManager(activity).getFilterNames().size(), activity.filterAdapter.getCount());
        } finally {
            // Stops the server even when an assertion fails, so a later test's port is not held.
            server.stop(0);
        }
    }

    @Test
    public void resolutionPanelScalesTheGifAndRestoreUndoesIt() throws Exception {
        GifEditActivity activity = open(streamIntent(photos(Color.RED, Color.GREEN, Color.BLUE)));
        GifInfo info = activity.getGifInfo();
        // The cropped width, taken before any scaling, is the base for the expected numbers.
        int width = info.getCroppedWidth();

        activity.findViewById(R.id.text_resolution).performClick();
        idle();
        ((GridView) activity.findViewById(R.id.grid_scale)).performItemClick(null, 3, 3);
        // Grid position 3 halves the width and rounds it down to even. The 64-pixel photos give
        // 32; a width of 90 would give 44.
        assertEquals(String.valueOf(width / 2 / 2 * 2), ((EditText) activity.findViewById(R.id.edit_width)).getText().toString());
        activity.findViewById(R.id.text_resolution_apply).performClick();

        // Applying must store factor 0.5, change the display width to match and mark the work
        // edited.
        assertEquals(0.5f, info.rescaleFactor, 0f);
        assertEquals(width / 2 / 2 * 2, info.getDisplayWidth());
        assertTrue(activity.edited);

        activity.findViewById(R.id.text_resolution).performClick();
        idle();
        ((GridView) activity.findViewById(R.id.grid_scale)).performItemClick(null, 4, 4);
        activity.findViewById(R.id.text_resolution_cancel).performClick();
        assertEquals(0.5f, info.rescaleFactor, 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.panel_resolution).getVisibility());
    }
}

