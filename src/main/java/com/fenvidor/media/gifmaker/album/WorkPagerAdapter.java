package com.fenvidor.media.gifmaker.album;

import android.app.Fragment;
import android.app.FragmentManager;

import com.fenvidor.media.gifmaker.R;

/**
 * Two fixed tabs; the tab index is the type used elsewhere, 0 for my GIFs and 1 for temp.
 */
public class WorkPagerAdapter extends android.support.v13.app.h {
	final WorkAlbumActivity activity;
	String[] titles;

	public WorkPagerAdapter(WorkAlbumActivity a, FragmentManager fm) {
		super(fm);
		activity = a;
		// Order matters: index 0 must stay the gmd tab to match WorkFileFilter and
		// ClearWorkListener.
		titles = new String[] { activity.getString(R.string.my_gif),
				activity.getString(R.string.temp) };
	}

	public CharSequence c(int position) {
		return titles[position];
	}

	public int b() {
		return titles.length;
	}

	/**
	 * The tab position is the only argument the fragment gets.
	 */
	public Fragment a(int position) {
		return WorkingFragment.newInstance(position);
	}
	@Override
	public int a(Object object){
		return -2;
	}

}
