/*
 * Drives GifAlbumActivity under Robolectric against the media provider that TestMedia registers.
 * Each test writes small files under external storage and inserts a media row for each. It then
 * starts the activity with a media_type extra and waits until the grid of the page on screen holds
 * the expected count. Finally it taps, long-presses or uses the item menu, and checks the intent
 * that was started, the activity result, or the files and media rows left behind. Items are
 * compared by URI with the query removed.
 */
package com.fenvidor.media.gifmaker.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.gifedit.GifViewerActivity;
import com.fenvidor.media.gifmaker.gifedit.deco.PhotoDecoActivity;
import com.fenvidor.media.gifmaker.gifedit.video.VideoPlayerActivity;
import com.fenvidor.media.gifmaker.model.item.MediaItem;
import com.fenvidor.media.gifmaker.share.ShareActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifAlbumActivityTest {

	private final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	private ContentResolver resolver;
	private File root;
	/**
	 * Source of datetaken values: each addMedia call adds 1000 before using it, so the first
	 * insert gets 1001000 and every later insert is newer than the earlier ones.
	 */
	private long time = 1000000L;

	@Before
	public void setUp() {
		// Must run before the resolver is used, so that inserts on the media URIs reach the
		// registered provider.
		TestMedia.install();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		root = Environment.getExternalStorageDirectory();
	}

	/**
	 * Writes four bytes to root/folder/name and inserts a row with its path, MIME type and the
	 * next datetaken. The folder becomes the bucket, which is shown as a pager page. The assertion
	 * fails the test at once if the provider rejects the row.
	 */
	private File addMedia(Uri table, String folder, String name, String mime) throws IOException {
		File dir = new File(root, folder);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("mime_type", mime);
		values.put("datetaken", time += 1000);
		assertNotNull(resolver.insert(table, values));
		return file;
	}

	private GifAlbumActivity start(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), GifAlbumActivity.class);
		// setup() takes the activity through create, start, resume and visible. Grid pages may
		// still load after this returns, which is why grid() polls.
		return Robolectric.buildActivity(GifAlbumActivity.class, intent).setup().get();
	}

	private static Intent album(int mediaType) {
		// is_vedio is true only for type 1. tapOpensTheScreenOfEachKind expects the started intent
		// to carry the same flag.
		return new Intent().putExtra("media_type", mediaType).putExtra("is_vedio", mediaType == 1);
	}

	/** The grid of the page on screen, once its items are loaded. */
	private GridView grid(GifAlbumActivity activity, int count) throws InterruptedException {
		// Reads the activity's fragments field directly, which this same-package test can see. It
		// waits in two steps: first until the current page's fragment has a view, then until the
		// adapter count matches. This is needed because items load after setup() returns.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		TestMedia.waitFor(() -> activity.fragments.get(pager.getCurrentItem()) != null
				&& activity.fragments.get(pager.getCurrentItem()).getView() != null);
		GridView grid = (GridView) activity.fragments.get(pager.getCurrentItem()).getView()
				.findViewById(R.id.gridView1);
		TestMedia.waitFor(() -> grid.getAdapter().getCount() == count);
		return grid;
	}

	private static Uri itemUri(GridView grid, int position) {
		return ((MediaItem) grid.getAdapter().getItem(position)).getUri();
	}

	/**
	 * Clearing the query makes a check compare only scheme, authority and path, so any query
	 * parameters on either URI do not affect it.
	 */
	private static Uri withoutQuery(Uri uri) {
		return uri.buildUpon().clearQuery().build();
	}

	@Test
	public void listsBucketsLargestFirstWithTheirFiles() throws Exception {
		addMedia(IMAGES, "small", "a.png", "image/png");
		addMedia(IMAGES, "big", "b.png", "image/png");
		addMedia(IMAGES, "big", "c.png", "image/png");
		addMedia(IMAGES, "big", "d.gif", "image/gif");

		// The test expects two pages, "big" before "small". In "big" it expects only the two PNGs,
		// with d.gif left out. c.png (datetaken 1003000) comes before b.png (1002000), so the
		// newer item is first.
		GifAlbumActivity activity = start(album(2));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("big", pager.getAdapter().getPageTitle(0));
		assertEquals("small", pager.getAdapter().getPageTitle(1));
		GridView grid = grid(activity, 2);
		assertEquals(new File(root, "big/c.png").getAbsolutePath(),
				((MediaItem) grid.getAdapter().getItem(0)).getPath());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gridCellShowsTheImagesThumbnail() throws Exception {
		File file = new File(root, "photos/red.png");
		file.getParentFile().mkdirs();
		Bitmap red = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		// This row has no MIME type or datetaken, only the path of a real 1200x900 PNG.
		assertNotNull(resolver.insert(IMAGES, values));

		GridView grid = grid(start(album(2)), 1);
		ImageView preview = (ImageView) grid.getChildAt(0).findViewById(R.id.preview);
		// The cell shows a TransitionDrawable once its thumbnail has loaded. Layer 1 of it is the
		// loaded bitmap. A width under 1200 shows the thumbnail was scaled down, and a red middle
		// pixel shows it was decoded from this file.
		TestMedia.waitFor(() -> preview.getDrawable() instanceof TransitionDrawable);

		Bitmap thumb = ((BitmapDrawable) ((TransitionDrawable) preview.getDrawable()).getDrawable(1)).getBitmap();
		assertTrue(thumb.getWidth() < 1200);
		assertEquals(Color.RED, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
	}

	@Test
	public void tapOpensTheScreenOfEachKind() throws Exception {
		addMedia(IMAGES, "gifs", "a.gif", "image/gif");
		addMedia(VIDEOS, "videos", "v.mp4", "video/mp4");
		addMedia(IMAGES, "photos", "p.png", "image/png");
		// Each pair is a media_type and the screen a tap in that album must open. Each case starts
		// a fresh activity, so getNextStartedActivityForResult sees only that case's tap. All four
		// expect request code 22 and the tapped item's URI as the data.
		Object[][] cases = { { 0, GifViewerActivity.class }, { 1, VideoPlayerActivity.class },
				{ 3, PhotoDecoActivity.class }, { 4, GifEditActivity.class } };
		for (Object[] c : cases) {
			int type = (Integer) c[0];
			GifAlbumActivity activity = start(album(type));
			GridView grid = grid(activity, 1);
			grid.performItemClick(null, 0, 0);

			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(((Class<?>) c[1]).getName(), started.intent.getComponent().getClassName());
			assertEquals(22, started.requestCode);
			assertEquals(withoutQuery(itemUri(grid, 0)), withoutQuery(started.intent.getData()));
			assertEquals(type == 1, started.intent.getBooleanExtra("is_vedio", false));
		}
	}

	@Test
	public void photosSelectInOrderWithRangeAndOpenTheEditor() throws Exception {
		for (String name : new String[] { "a.png", "b.png", "c.png", "d.png", "e.png" }) {
			addMedia(IMAGES, "photos", name, "image/png");
		}
		GifAlbumActivity activity = start(album(2));
		GridView grid = grid(activity, 5);
		View right = activity.findViewById(R.id.image_right);
		// The button that opens the editor is expected to stay hidden until something is selected.
		assertFalse(right.getVisibility() == View.VISIBLE);

		// Worked selection: a tap on 2 and then 0 selects them in that order. A long press on 3
		// selects the range from 0, the last tap, to 3, which adds 1 and 3. A tap on 1 then
		// removes it. The editor should therefore get the items at 2, 0 and 3 in that order.
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 0, 0);
		// Long press from the last tapped item selects the range up to the pressed one.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3));
		// The long press is consumed and must not open any screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, right.getVisibility());
		// A tap on a range-selected item takes it out again.
		grid.performItemClick(null, 1, 1);

		right.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GifEditActivity.class.getName(), started.getComponent().getClassName());
		// The selected URIs are passed as an EXTRA_STREAM list, and their order is the selection
		// order.
		ArrayList<Uri> uris = started.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		List<Uri> plain = new ArrayList<Uri>();
		for (Uri uri : uris) {
			plain.add(withoutQuery(uri));
		}
		List<Uri> expected = new ArrayList<Uri>();
		for (int position : new int[] { 2, 0, 3 }) {
			expected.add(withoutQuery(itemUri(grid, position)));
		}
		assertEquals(expected, plain);
	}

	@Test
	public void pickerReturnsThePickedUri() throws Exception {
		addMedia(IMAGES, "photos", "p.png", "image/png");
		// With ACTION_PICK, a tap finishes the activity with RESULT_OK and the item's URI instead
		// of opening a screen.
		GifAlbumActivity activity = start(album(4).setAction(Intent.ACTION_PICK));
		GridView grid = grid(activity, 1);

		grid.performItemClick(null, 0, 0);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(withoutQuery(itemUri(grid, 0)),
				withoutQuery(shadowOf(activity).getResultIntent().getData()));
	}

	/**
	 * A tap on a cell's name text opens a popup window, and the test then taps an entry in its
	 * list. From the tests: 0 renames, 1 deletes and 2 shares.
	 */
	private void chooseMenuItem(GifAlbumActivity activity, GridView grid, int menuPosition) {
		View cell = grid.getChildAt(0);
		cell.findViewById(R.id.textName).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.items);
		items.performItemClick(null, menuPosition, menuPosition);
	}

	/**
	 * Counts the image rows whose _data equals path exactly. It is 0 once a file has been renamed
	 * or deleted through the menu.
	 */
	private int rows(String path) {
		Cursor cursor = resolver.query(IMAGES, null, "_data = ?", new String[] { path }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void itemMenuSharesRenamesThenDeletesFileAndMediaRow() throws Exception {
		File file = addMedia(IMAGES, "photos", "old.png", "image/png");
		GifAlbumActivity activity = start(album(3));
		GridView grid = grid(activity, 1);
		// Lets pending main-thread work lay out the cells before the test looks for getChildAt(0).
		shadowOf(Looper.getMainLooper()).idle();

		chooseMenuItem(activity, grid, 2);
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ShareActivity2.class.getName(), share.intent.getComponent().getClassName());
		assertEquals(14, share.requestCode);
		assertEquals(file.getAbsolutePath(), share.intent.getStringExtra("path"));

		chooseMenuItem(activity, grid, 0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = findEditText((ViewGroup) rename.getWindow().getDecorView());
		// Only the base name is typed. The file is expected to keep its .png extension and become
		// new.png.
		name.setText("new");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File renamed = new File(file.getParentFile(), "new.png");
		assertTrue(renamed.exists());
		assertFalse(file.exists());
		// Renaming must update the media row's path as well as the file, leaving one row at the
		// new path and none at the old one.
		assertEquals(1, rows(renamed.getAbsolutePath()));
		assertEquals(0, rows(file.getAbsolutePath()));

		// Waits until the adapter shows the renamed path, so that the delete menu acts on the
		// current item.
		TestMedia.waitFor(() -> renamed.getAbsolutePath().equals(((MediaItem) grid.getAdapter().getItem(0)).getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		chooseMenuItem(activity, grid, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(renamed.exists());
		assertEquals(0, rows(renamed.getAbsolutePath()));
		TestMedia.waitFor(() -> grid.getAdapter().getCount() == 0);
	}

	/**
	 * Depth-first search of the dialog's views. It returns the first EditText found, or null if
	 * there is none.
	 */
	private static EditText findEditText(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText) {
				return (EditText) child;
			}
			if (child instanceof ViewGroup) {
				EditText found = findEditText((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void childDoneResultIsPassedUp() {
		GifAlbumActivity activity = start(album(0));

		// The activity is expected to finish and pass a child's result up unchanged, here result
		// code 1 (Activity.RESULT_FIRST_USER) and the output extra.
		activity.onActivityResult(22, 1, new Intent().putExtra("output", "/x/out.gif"));

		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("/x/out.gif", shadowOf(activity).getResultIntent().getStringExtra("output"));
	}
}
