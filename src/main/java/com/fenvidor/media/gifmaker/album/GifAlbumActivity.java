package com.fenvidor.media.gifmaker.album;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.fenvidor.media.gifmaker.BaseActivity;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.model.AlbumInfo;
import com.fenvidor.media.gifmaker.model.source.ImageSet;
import com.fenvidor.media.gifmaker.model.source.VideoSet;
import com.fenvidor.media.gifmaker.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Album browser: one AlbumFragment page per media bucket. media_type says which media the pages
 * list (0 gif, 1 video, 2 photos with multi-select, 3 photo for decoration, 4 single photo); with
 * ACTION_PICK the picked item goes back to the caller.
 */
public class GifAlbumActivity extends BaseActivity {

	int albumType;
	String currentFolder;
	String currentPath;
	SparseArray<AlbumFragment> fragments = new SparseArray<AlbumFragment>();

	private boolean isVideo;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private AlbumPagerAdapter pagerAdapter;
	private Handler handler = new Handler();

	@Override
	protected int getContainer() {
		return R.layout.page_album_container;
	}

	@Override
	protected String getActivityName() {
		return "GifAlbumActivity";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		albumType = intent.getIntExtra("media_type", 0);
		isVideo = intent.getBooleanExtra("is_vedio", false);
		// The action (ACTION_PICK or null) is handed to every page.
		currentPath = intent.getAction();

		// The selection is static in AlbumFragment: a new album screen starts with none.
		AlbumFragment.clearSelected();
		AlbumFragment.clearSelectionChanged();

		setTitle(R.string.album);
		setRight(R.drawable.ic_menu_play);
		setRightVisible(false);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.addOnPageChangeListener(new AlbumPageChangeListener(this));
		refresh();
	}

	/**
	 * Lists the buckets of the album's media, largest first, and makes one page for each.
	 */
	void refresh() {
		ContentResolver resolver = getContentResolver();
		List<AlbumInfo> albums;
		if (isVideo) {
			albums = VideoSet.listBuckets(resolver);
		} else {
			albums = ImageSet.listBuckets(resolver, "image/gif", albumType == 0);
		}
		Collections.sort(albums, new AlbumInfoComparator(this));
		fragments.clear();
		pagerAdapter = new AlbumPagerAdapter(this, getFragmentManager(), albums);
		pager.setAdapter(pagerAdapter);
		tabs.setViewPager(pager);
	}

	/**
	 * Photos mode: the selection, in the order it was made, goes to the editor (or back to a
	 * picking caller).
	 */
	@Override
	protected void onRightClicked() {
		ArrayList<Uri> uris = AlbumFragment.getSelectedUris(this);
		if (uris == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		if (Intent.ACTION_PICK.equals(currentPath)) {
			setResult(RESULT_OK, intent);
			finish();
		} else {
			intent.setClass(this, GifEditActivity.class);
			startActivityForResult(intent, 22);
			overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 (done, with "output") is passed on to this screen's caller.
		if (resultCode == 1) {
			Intent resultData = new Intent();
			if (data != null) {
				resultData.putExtra("output", data.getStringExtra("output"));
			}
			setResult(resultCode, resultData);
			finish();
			return;
		}
		switch (requestCode) {
		case 22:
			// A screen opened from the album is done with its temp files.
			if (resultCode == RESULT_OK) {
				new Thread(new CacheCleanupTask(this)).start();
			}
			break;
		case 14:
			// The share screen can rename or delete the item.
			handler.post(new RefreshTask(this));
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
