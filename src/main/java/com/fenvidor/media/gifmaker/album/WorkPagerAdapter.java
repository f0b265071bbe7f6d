/*
 * Provides two pages, titled with the my_gif and temp strings, and each page is a WorkingFragment
 * built from its position.
 */
package com.fenvidor.media.gifmaker.album;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;

import com.fenvidor.media.gifmaker.R;

public class WorkPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
	final WorkAlbumActivity activity;
	String[] titles;
	/**
	 * Records fragments as they are created so getFragment can return them; an entry is replaced
	 * when its page is recreated.
	 */
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public WorkPagerAdapter(WorkAlbumActivity a, FragmentManager fm) {
		super(fm);
		activity = a;
		titles = new String[] { activity.getString(R.string.my_gif),
				activity.getString(R.string.temp) };
	}

	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public int getCount() {
		return titles.length;
	}

	public Fragment getItem(int position) {
		Fragment fragment = WorkingFragment.newInstance(position);
		fragments.put(position, fragment);
		return fragment;
	}

	/**
	 * The fragment last made for that page.
	 */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
	@Override
	public int getItemPosition(Object object){
		// -2 is POSITION_NONE, so notifyDataSetChanged drops and recreates every page instead of
		// keeping the current fragments.
		return -2;
	}

}
