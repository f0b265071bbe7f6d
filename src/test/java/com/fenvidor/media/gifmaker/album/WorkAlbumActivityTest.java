/*
 * Drives WorkAlbumActivity over work files written into GifApp's work folder, with optional GIFs
 * that are written and registered with the media provider. Works whose name ends in "temp" are
 * written without the .gmd suffix, and the tests expect them on page 1, with the saved works on
 * page 0. Each file gets a later modification time than the one before it, so the tests can
 * predict order: newest first. The tests check thumbnails, what taps, long presses and menus open
 * or delete, reloads after a scanner broadcast or an editor result, and the notice dialog.
 */
package com.fenvidor.media.gifmaker.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.common.PreviewFragment;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.gifedit.deco.PhotoDecoActivity;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.share.ShareActivity2;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.GifTempUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkAlbumActivityTest {

	/** A 1x1 GIF. */
	private static final byte[] GIF = { 0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0x21, (byte) 0xF9, 4, 0, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0,
			1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B };

	private ContentResolver resolver;
	private String workDir;
	/**
	 * Modification-time counter. addWork adds 10000 ms before each use, so each work added is
	 * newer than the one before.
	 */
	private long time = 1000000000L;

	@Before
	public void setUp() {
		TestMedia.install();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Gives the secure settings a fixed ANDROID_ID before any work file is written or read.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// The app's folders are static and outlive a test: each test starts with no works.
		FileUtil.deleteRecursive(new File(GifApp.getWorkDir()));
		workDir = GifApp.getWorkDir();
	}

	/**
	 * A work file as the editor saves it, before the make; with a GIF, the GIF is written and
	 * registered too, as the make does, and the work file keeps no resultUri.
	 */
	private File addWork(String name, boolean withGif) throws IOException {
		GifInfo info = new GifInfo();
		if (withGif) {
			File gif = new File(GifApp.getGifDir(), name + ".gif");
			FileOutputStream out = new FileOutputStream(gif);
			out.write(GIF);
			out.close();
			ContentValues values = new ContentValues();
			values.put("_data", gif.getAbsolutePath());
			values.put("mime_type", "image/gif");
			info.gifPath = gif.getAbsolutePath();
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		// A worked example: "one" is saved as one.gmd, while "three_temp" keeps its name with no
		// suffix.
		String fileName = name + (name.endsWith("temp") ? "" : ".gmd");
		assertTrue(FileUtil.writeEncryptedFile(RuntimeEnvironment.getApplication(), workDir, fileName,
				GifInfo.toJson(info, RuntimeEnvironment.getApplication())));
		File file = new File(workDir, fileName);
		// Spaces the works' modification times 10 s apart, in the order they were added.
		file.setLastModified(time += 10000);
		return file;
	}

	private WorkAlbumActivity start() {
		return Robolectric.buildActivity(WorkAlbumActivity.class).setup().get();
	}

	private GridView grid(WorkAlbumActivity activity, int page, int count) throws InterruptedException {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Switches page without animation. It then waits for the page's fragment view and for the
		// adapter to hold count items. A final idle lays out the cells that getChildAt reads.
		pager.setCurrentItem(page, false);
		TestMedia.waitFor(() -> activity.pagerAdapter.getFragment(page) != null
				&& activity.pagerAdapter.getFragment(page).getView() != null);
		GridView grid = (GridView) activity.pagerAdapter.getFragment(page).getView().findViewById(R.id.gridView1);
		TestMedia.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		shadowOf(Looper.getMainLooper()).idle();
		return grid;
	}

	@Test
	public void listsSavedAndTempWorksWithThumbnails() throws Exception {
		addWork("one", false);
		addWork("two", false);
		addWork("three_temp", false);
		// Only "two" gets a thumbnail. It is the newer saved work, so the test expects it in the
		// first cell with a BitmapDrawable and "one" in the second cell without one.
		GifTempUtil.saveThumbnail(RuntimeEnvironment.getApplication(), "two",
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), false);

		WorkAlbumActivity activity = start();

		GridView saved = grid(activity, 0, 2);
		assertEquals("two", ((TextView) saved.getChildAt(0).findViewById(R.id.textName)).getText().toString());
		assertTrue(((ImageView) saved.getChildAt(0).findViewById(R.id.preview)).getDrawable() instanceof BitmapDrawable);
		assertFalse(((ImageView) saved.getChildAt(1).findViewById(R.id.preview)).getDrawable() instanceof BitmapDrawable);
		// The temp work is expected alone on page 1.
		grid(activity, 1, 1);
	}

	@Test
	public void tapPreviewsSavedGifAndOpensTempOrDecoWorkInItsEditor() throws Exception {
		addWork("saved", true);
		File temp = addWork("b_temp", false);
		File deco = addWork("deco_temp", false);
		WorkAlbumActivity activity = start();

		GridView saved = grid(activity, 0, 1);
		// A tap on a saved work with a GIF shows the preview fragment rather than starting a
		// screen.
		saved.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The preview's Edit opens the editor alone, its Share the share screen alone.
		PreviewFragment preview = (PreviewFragment) activity.getFragmentManager().findFragmentByTag("WorkingFragment");
		preview.getView().findViewById(R.id.image_edit).performClick();
		assertEquals(GifEditActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Checks that no second screen was started as well.
		assertNull(shadowOf(activity).getNextStartedActivity());
		saved.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		preview = (PreviewFragment) activity.getFragmentManager().findFragmentByTag("WorkingFragment");
		preview.getView().findViewById(R.id.text_share).performClick();
		assertEquals(ShareActivity2.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A long press opens the saved work in the editor and is consumed.
		assertTrue(saved.getOnItemLongClickListener().onItemLongClick(saved, null, 0, 0));
		assertEquals(GifEditActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// deco_temp was added after b_temp, so it is newer and sits at position 0. The test
		// expects it to open PhotoDecoActivity and b_temp to open GifEditActivity, each with its
		// file path as workPath.
		GridView temps = grid(activity, 1, 2);
		temps.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoDecoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(deco.getAbsolutePath(), started.getStringExtra("workPath"));
		temps.performItemClick(null, 1, 1);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GifEditActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(temp.getAbsolutePath(), started.getStringExtra("workPath"));
	}

	@Test
	public void rowMenuDeletesWorkWithItsGif() throws Exception {
		File work = addWork("saved", true);
		File gif = new File(GifApp.getGifDir(), "saved.gif");
		WorkAlbumActivity activity = start();
		GridView grid = grid(activity, 0, 1);

		grid.getChildAt(0).findViewById(R.id.imageAction).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Menu item id 2 is the delete entry. Confirming it must remove the work file, its GIF and
		// the GIF's media row, and empty the grid.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(work.exists());
		assertFalse(gif.exists());
		assertNull(MediaManager.getContentUri(resolver, null, gif.getAbsolutePath()));
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void deleteAllClearsTheTabsWorksAndThumbnails() throws Exception {
		File one = addWork("one", false);
		File temp = addWork("t_temp", false);
		GifTempUtil.saveThumbnail(RuntimeEnvironment.getApplication(), "one",
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), false);
		// saveThumbnail is expected to have written the thumbnail here, in the work folder's
		// .thumbnail subfolder, named after the work with .png.
		File thumbnail = new File(workDir, ".thumbnail/one.png");
		assertTrue(thumbnail.exists());
		WorkAlbumActivity activity = start();
		grid(activity, 0, 1);

		// The delete-all button on page 0 is expected to remove only that tab's works and their
		// thumbnails, so the temp work survives.
		activity.findViewById(R.id.image_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(one.exists());
		assertFalse(thumbnail.exists());
		assertTrue(temp.exists());
		grid(activity, 0, 0);
	}

	@Test
	public void scannerEventAndEditorRefreshReloadTheList() throws Exception {
		addWork("one_temp", false);
		WorkAlbumActivity activity = start();
		GridView grid = grid(activity, 1, 1);

		addWork("two_temp", false);
		// A scanner-finished broadcast for the work folder is expected to reload the list and pick
		// up two_temp.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(new File(workDir))));
		shadowOf(Looper.getMainLooper()).idle();
		grid = grid(activity, 1, 2);

		grid.performItemClick(null, 0, 0);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		addWork("three_temp", false);
		// The result comes back for the editor intent that was just started, and is_refresh asks
		// the list to reload, so three_temp shows.
		shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("is_refresh", true));
		grid(activity, 1, 3);
	}

	@Test
	public void noticeShowsWhileWorksExistUntilNotAgain() throws Exception {
		addWork("one", false);
		start();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		// The positive button turns the notice off. After reset() clears the latest-dialog record,
		// a second start must show no dialog.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
