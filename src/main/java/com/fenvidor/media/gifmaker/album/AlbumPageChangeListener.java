/*
 * When a page is selected while the album view is visible, this resets that page's grid and then
 * clears the shared selection, so picks from one folder are dropped when another is shown. It
 * finds the fragment that AlbumPagerAdapter stored under that position in activity.fragments.
 */
package com.fenvidor.media.gifmaker.album;

import android.support.v4.view.ViewPager;

class AlbumPageChangeListener implements ViewPager.OnPageChangeListener  {
  final GifAlbumActivity activity;
  AlbumPageChangeListener(GifAlbumActivity  activity){
	  this.activity=activity;
  }
@Override
public void onPageScrollStateChanged(int state) {
	
}
@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
{
	 
}

@Override
public void onPageSelected(int position) {
	if (!AlbumFragment.isAlbumVisible()) return;

    AlbumFragment fragment = this.activity.fragments.get(position);
    fragment.resetGrid();

    AlbumFragment.clearSelected();
}
}
