/*
 * Drives VideoPlayerActivity under Robolectric against a fake 10 s, 320x240 clip whose metadata
 * and frames come from the shadow retriever and player. start() opens the activity, hands a
 * prepared MediaPlayer to the video view's prepared listener and touches the video. Each test then
 * taps thumbnails in the seek strip to move the cursor, marks range ends with text_min and
 * text_max, and presses the toolbar's right button or the capture menu. The tests check what
 * reaches GifEditActivity, the extract-mode preference, capture JPEGs and result handling. The
 * main looper is idled after each UI step so posted work runs before the asserts.
 */
package com.fenvidor.media.gifmaker.gifedit.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {

    /**
     * Created again by setUp before every test. Its absolute path is the key for every shadow
     * metadata and frame entry.
     */
    private File video;

    /** A 10 s, 320x240 clip whose frames (one a second, each its own colour) the retriever serves. */
    @Before
    public void setUp() throws Exception {
        video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        // The bytes are not a playable video. Duration, size and frames all come from the shadow
        // registrations below, which are keyed by this path.
        out.write(new byte[] {0, 0, 0, 24});
        out.close();
        String path = video.getAbsolutePath();
        // the player prepares any clip as a 10 s one
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // Frame times are given in microseconds, so s * 1000000 puts one frame at each whole
        // second. The colour is rgb(20s, 100, 255 - 20s); at s = 4 this is (80, 100, 175), which
        // the capture test checks.
        for (int s = 0; s < 10; s++) {
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(20 * s, 100, 255 - 20 * s));
            ShadowMediaMetadataRetriever.addFrame(path, s * 1000000L, frame);
        }
    }

    /**
     * Returns the fragment hosted in the activity's fragment_container, already prepared and
     * paused, with its controls showing.
     */
    private VideoFragment start() {
        // as the album hands a video on: its uri with size, rotation, path and type
        Uri uri = UriUtil.appendMediaOptions(Uri.fromFile(video), 320, 240, 0, video.getAbsolutePath(), "video/mp4", true);
        Intent intent = new Intent().setData(uri).putExtra("is_vedio", true);
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // Lets the posted fragment transaction finish, so findFragmentById below can find the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        VideoFragment fragment = (VideoFragment) controller.get().getFragmentManager().findFragmentById(R.id.fragment_container);
        // the device's player prepares the clip (the host creates no video surface)
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(video.getAbsolutePath());
            player.prepare();
            VideoView videoView = (VideoView) fragment.getView().findViewById(R.id.videoview);
            // Calls the listener that the video view's shadow recorded, so the fragment's prepared
            // path runs with a really prepared player.
            shadowOf(videoView).getOnPreparedListener().onPrepared(player);
            // it plays; the user touches the video to pause it and bring up the controls
            long t = SystemClock.uptimeMillis();
            videoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        } catch (java.io.IOException e) {
            // Preparing can throw a checked IOException, so it is wrapped to fail the test without
            // a throws clause.
            throw new AssertionError(e);
        }
        // Runs the work posted by the touch before the fragment is handed out.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Taps the seek strip's thumbnail at position (one a second) to move the cursor there. */
    private static void tapFrame(VideoFragment fragment, int position) {
        AdapterView<?> strip = (AdapterView<?>) fragment.getView().findViewById(R.id.seek_frames);
        // getChildAt counts only visible children, so the position is offset by the first visible
        // one. A thumbnail scrolled out of view would give a null item.
        View item = strip.getChildAt(position - strip.getFirstVisiblePosition());
        // The tap goes to the item's centre, in the strip's own coordinates.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a single tap is confirmed once the double-tap time has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Returns null both when the file is missing and when BitmapFactory cannot decode the bytes
     * yet. The capture test polls on this.
     */
    private static Bitmap decode(File file) throws Exception {
        if (!file.exists()) return null;
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static Intent nextStarted(VideoFragment fragment) {
        // Robolectric's next started activity is removed from its list once read, so each test
        // reads it only once.
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    @Test
    public void chosenRangeOpensTheEditorWithTheVideoAndOutputSettings() {
        VideoFragment fragment = start();
        // Tapping at 2 s moves the cursor there, and text_min makes it the range start. The tap at
        // 6 s followed by text_max then sets the end.
        tapFrame(fragment, 2);
        fragment.getView().findViewById(R.id.text_min).performClick();
        tapFrame(fragment, 6);
        fragment.getView().findViewById(R.id.text_max).performClick();

        // image_right belongs to the activity's layout, not the fragment's view, so it is looked
        // up on the activity.
        fragment.getActivity().findViewById(R.id.image_right).performClick();

        Intent started = nextStarted(fragment);
        assertEquals(GifEditActivity.class.getName(), started.getComponent().getClassName());
        Uri data = started.getData();
        // The range arrives in milliseconds: 2 s gives 2000 and 6 s gives 6000.
        assertEquals(2000, UriUtil.getStartTime(data));
        assertEquals(6000, UriUtil.getEndTime(data));
        assertEquals(video.getAbsolutePath(), UriUtil.getFilePath(data));
        // The editor reads "is_video", spelled differently from the "is_vedio" extra that started
        // the player.
        assertTrue(started.getBooleanExtra("is_video", false));
        assertEquals(320, started.getIntExtra("width", 0));
        assertEquals(240, started.getIntExtra("height", 0));
        int delay = started.getIntExtra("delay", 0);
        // A 200 ms delay is 1000 / 200 = 5 frames a second.
        assertEquals(200, delay); // the default 5 frames a second
        assertEquals(5, started.getIntExtra("quality", 0));

        // the editor turns the range into one frame per delay
        GifInfo info = GifInfo.initGIFMetaInfo(fragment.getActivity(), started);
        assertEquals(GifInfo.MediaType_Video, info.mediaType);
        // A 4000 ms range at 200 ms per frame gives 4000 / 200 = 20 frames.
        assertEquals(4000 / delay, info.mGifFrames.size());

        // a result code 1 from the editor is passed up with its output
        shadowOf(fragment.getActivity()).receiveResult(started, 1, new Intent().putExtra("output", "/sdcard/a.gif"));
        // The player finishes itself and passes on both the result code and the editor's "output"
        // extra.
        assertTrue(fragment.getActivity().isFinishing());
        assertEquals(1, shadowOf(fragment.getActivity()).getResultCode());
        assertEquals("/sdcard/a.gif", shadowOf(fragment.getActivity()).getResultIntent().getStringExtra("output"));
    }

    @Test
    public void startThumbDraggedBackToTheVeryStartShowsZero() {
        VideoFragment fragment = start();
        tapFrame(fragment, 5);
        fragment.getView().findViewById(R.id.text_min).performClick();
        tapFrame(fragment, 8);
        TextView minTime = (TextView) fragment.getView().findViewById(R.id.range_min_time);
        assertEquals("00:05", minTime.getText().toString());

        View bar = fragment.getView().findViewById(R.id.rangeSeekBar);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The start thumb sits at 5 of 10 s, about half the bar's width, so the press at the bar's
        // centre grabs it. The drag then ends at x = 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals("00:00", minTime.getText().toString());
    }

    @Test
    public void outputModeChosenInThePopupIsSaved() {
        VideoFragment fragment = start();
        fragment.getView().findViewById(R.id.text_header_mode).performClick();
        // The popup is shown through posted work, so the looper must idle before Robolectric's
        // latest popup window can be read.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.radio_capture_mode).performClick();
        popup.findViewById(R.id.text_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Mode 1 is capture mode, and the min button's label switches to the capture string.
        assertEquals(1, PrefsDialogHelper.getVideoExtractMode(fragment.getActivity()));
        assertEquals(fragment.getString(R.string.capture),
                ((TextView) fragment.getView().findViewById(R.id.text_min)).getText().toString());
    }

    @Test
    public void captureModeWritesTheCapturedFramesAndHandsThemOn() throws Exception {
        // The preference is stored through a throwaway Activity before the player starts, so the
        // player opens in capture mode from the beginning.
        PrefsDialogHelper.saveVideoExtractMode(Robolectric.buildActivity(Activity.class).get(), 1);
        VideoFragment fragment = start();
        tapFrame(fragment, 3);
        fragment.getView().findViewById(R.id.text_min).performClick();
        tapFrame(fragment, 7);
        fragment.getView().findViewById(R.id.text_max).performClick();

        fragment.getActivity().findViewById(R.id.image_right).performClick();
        Intent started = nextStarted(fragment);
        ArrayList<Uri> frames = started.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The range from 3 s to 7 s is handed on as two capture files in EXTRA_STREAM instead of
        // as a time range.
        assertEquals(2, frames.size());
        for (int i = 0; i < 2; i++) {
            String path = UriUtil.getFilePath(frames.get(i));
            // the list's loader writes each capture on its own thread: wait until it decodes whole
            long end = System.currentTimeMillis() + 10000;
            Bitmap jpeg;
            while ((jpeg = decode(new File(path))) == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(path, jpeg);
            // The captures keep the clip's 320 px width.
            assertEquals(320, jpeg.getWidth());
        }
        // The capture name is the clip's base name followed by the capture time in ms, so 3 s
        // gives clip_3000.jpg.
        assertTrue(UriUtil.getFilePath(frames.get(0)).endsWith("clip_3000.jpg"));

        // the editor's OK clears the temp folder the captures were written to
        shadowOf(fragment.getActivity()).receiveResult(started, Activity.RESULT_OK, null);
        // The folder is cleared through posted work, which the idle runs before the file check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(UriUtil.getFilePath(frames.get(0))).exists());
    }

    /** Go tapped while the clip is still being prepared. */
    @Test
    public void rightTapBeforeThePlayerIsReadyOpensTheEditor() {
        Uri uri = UriUtil.appendMediaOptions(Uri.fromFile(video), 320, 240, 0, video.getAbsolutePath(), "video/mp4", true);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().setData(uri).putExtra("is_vedio", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.get().findViewById(R.id.image_right).performClick();

        assertEquals(GifEditActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void captureMenuSavesTheFrameAtTheCursorAsARegisteredJpeg() throws Exception {
        TestMedia.install();
        VideoFragment fragment = start();
        // Moves the cursor to 4 s, whose registered frame is rgb(80, 100, 175).
        tapFrame(fragment, 4);

        shadowOf(fragment.getActivity()).clickMenuItem(R.id.menu_capture);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing the positive button accepts the folder the dialog offers first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the dialog offers the capture folder first, named after the video and the cursor time
        File saved = new File(GifApp.getCaptureDir(), "clip_4000.jpg");
        Bitmap jpeg = decode(saved);
        assertNotNull(jpeg);
        // the frame at 4 s (JPEG keeps its colour to within a few steps)
        assertEquals(80, Color.red(jpeg.getPixel(160, 120)), 8);
        assertEquals(175, Color.blue(jpeg.getPixel(160, 120)), 8);
        // A non-null content uri for the path shows the saved JPEG was registered in the media
        // store.
        assertNotNull(MediaManager.getContentUri(
                RuntimeEnvironment.getApplication().getContentResolver(), null, saved.getPath()));
    }
}
