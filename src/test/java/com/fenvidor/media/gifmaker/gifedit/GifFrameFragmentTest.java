/*
 * Robolectric tests of GifFrameFragment, the frame editor hosted by GifEditActivity. Each test
 * opens the editor on photos through GifEditActivityTest's helpers and opens the fragment with the
 * edit button. It then drives the grid, popup menus, drag listener, album pick or capture dialog.
 * Changes first land in the fragment's own frames list and reach the activity's GifInfo only when
 * text_right applies them; back discards them, as the hide test shows. setUp repeats
 * GifEditActivityTest's permissions, media and free-space setup.
 */
package com.fenvidor.media.gifmaker.gifedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.album.GifAlbumActivity;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.TestGifs;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics lets the capture test read real pixels from the saved JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifFrameFragmentTest {

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Opens the frame editor through the editor's edit button. */
    private static GifFrameFragment openFrames(GifEditActivity activity) {
        // Idles, then runs the queued transaction. The cast fails if any other fragment is hosted.
        activity.findViewById(R.id.text_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return (GifFrameFragment) activity.fragment;
    }

    @Test
    public void aGifPickedInTheAlbumAddsItsFrames() throws Exception {
        GifEditActivity activity = GifEditActivityTest.open(
                GifEditActivityTest.streamIntent(GifEditActivityTest.photos(Color.RED, Color.GREEN)));
        GifFrameFragment frames = openFrames(activity);
        File gif = new File(Environment.getExternalStorageDirectory(), "added.gif");
        FileOutputStream out = new FileOutputStream(gif);
        out.write(TestGifs.gif(4, 2, new int[] {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff},
                new TestGifs.Frame(0, 0, 4, 2, 20, -1, 0, 0, 0, 0, 0, 0, 0, 0),
                new TestGifs.Frame(0, 0, 4, 2, 30, -1, 1, 1, 1, 1, 1, 1, 1, 1)));
        out.close();

        // Item 1 of the add popup must start the album for a single pick, using ACTION_PICK and
        // media_type 0.
        frames.getView().findViewById(R.id.text_add).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifAlbumActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(0, pick.getIntExtra("media_type", -1));
        // the album answers a single pick with the item's uri as data
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(
                UriUtil.appendMediaOptions(Uri.fromFile(gif), 4, 2, 0, gif.getPath(), "image/gif", false)));
        frames.getView().findViewById(R.id.text_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The two added GIF frames follow the two photos, giving four frames; the last carries the
        // 300 ms delay that the test expects.
        assertEquals(4, activity.getGifInfo().mGifFrames.size());
        assertEquals(300, activity.getGifInfo().mGifFrames.get(3).mDelay);
    }

    @Test
    public void hideLeavesTwoFramesAndCancelUndoesIt() throws Exception {
        GifEditActivity activity = GifEditActivityTest.open(GifEditActivityTest.streamIntent(
                GifEditActivityTest.photos(Color.RED, Color.GREEN, Color.BLUE)));
        GifFrameFragment frames = openFrames(activity);
        GridView grid = (GridView) frames.getView().findViewById(R.id.grid_frames);

        // hiding two of three would leave one
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        popup(frames, 1);
        assertEquals(activity.getString(R.string.msg_remove_restricted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, frames.frames.get(1).bRemoval);
        grid.performItemClick(null, 1, 1);
        popup(frames, 1);
        assertEquals(1, frames.frames.get(0).bRemoval);

        // Back leaves without applying, so GifInfo keeps frame 0 shown and all three frames are
        // made.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getGifInfo().mGifFrames.get(0).bRemoval);
        assertEquals(3, activity.getGifInfo().getMadeCount());
    }

    @Test
    public void deleteLeavesTwoFrames() throws Exception {
        GifEditActivity activity = GifEditActivityTest.open(GifEditActivityTest.streamIntent(
                GifEditActivityTest.photos(Color.RED, Color.GREEN, Color.BLUE)));
        GifFrameFragment frames = openFrames(activity);
        GridView grid = (GridView) frames.getView().findViewById(R.id.grid_frames);

        // Select all plus delete (item 2) is refused, because no frame would be left.
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        popup(frames, 2);
        assertEquals(activity.getString(R.string.msg_remove_restricted), ShadowToast.getTextOfLatestToast());
        assertEquals(3, frames.frames.size());

        shadowOf(activity).clickMenuItem(R.id.menu_unselect_all);
        // With only frame 0 selected, delete leaves two frames in the fragment's list.
        grid.performItemClick(null, 0, 0);
        popup(frames, 2);
        assertEquals(2, frames.frames.size());
    }

    /** Hands the grid's own drag listener an event, as the framework does during a drag. */
    private static void drag(GridView grid, int action, float x, float y, View dragged, ClipData clip) {
        // Reaches the listener through View's private mListenerInfo field, where setOnDragListener
        // stores it, and calls it directly with a built event.
        View.OnDragListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(grid, "mListenerInfo"), "mOnDragListener");
        listener.onDrag(grid, DragEvent.obtain(action, x, y, 0, 0, 0, dragged, null, clip, null, null, false));
    }

    @Test
    public void aFrameDraggedOutIsSelectedAndMovedToEmptySpaceOnlyOnce() throws Exception {
        GifEditActivity activity = GifEditActivityTest.open(GifEditActivityTest.streamIntent(
                GifEditActivityTest.photos(Color.RED, Color.GREEN, Color.BLUE)));
        GifFrameFragment frames = openFrames(activity);
        GridView grid = (GridView) frames.getView().findViewById(R.id.grid_frames);
        String red = frames.frames.get(0).mFrameUri;

        // leaving the grid carries no clip: only the drop does
        drag(grid, DragEvent.ACTION_DRAG_EXITED, 0, 0, grid.getChildAt(0), null);
        assertTrue(frames.frameAdapter.isFrameSelected(0));
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());

        frames.getView().findViewById(R.id.text_move).performClick();
        // The grid's bottom pixel row must hold no item, as pointToPosition returning -1 confirms.
        float belowTheFrames = grid.getHeight() - 1;
        assertEquals(-1, grid.pointToPosition(1, (int) belowTheFrames));
        drag(grid, DragEvent.ACTION_DROP, 1, belowTheFrames, grid.getChildAt(0), ClipData.newPlainText("", "0"));
        assertEquals(3, frames.frames.size());
        assertEquals(red, frames.frames.get(2).mFrameUri);
    }

    private static void popup(GifFrameFragment frames, int itemId) {
        // Item ids used by the tests: 1 hides, 2 deletes.
        frames.getView().findViewById(R.id.text_hide).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void captureWritesSelectedFramesAsJpegsInTheMediaStore() throws Exception {
        GifEditActivity activity = GifEditActivityTest.open(
                GifEditActivityTest.streamIntent(GifEditActivityTest.photos(Color.RED, Color.GREEN)));
        GifFrameFragment frames = openFrames(activity);
        ((GridView) frames.getView().findViewById(R.id.grid_frames)).performItemClick(null, 1, 1);

        frames.getView().findViewById(R.id.text_capture).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Counts MediaStore images whose path contains a capture folder: exactly one JPEG must
        // appear for the one selected frame.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + " LIKE ?",
                new String[] {"%/capture/%"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The saved image must be green at its centre, showing frame 1 was written and not frame
        // 0.
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60);
    }
}
