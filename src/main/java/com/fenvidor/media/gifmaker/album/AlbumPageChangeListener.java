package com.fenvidor.media.gifmaker.album;

import android.support.v4.view.ViewPager;

class AlbumPageChangeListener implements ViewPager.OnPageChangeListener  {
  final GifAlbumActivity activity;
  AlbumPageChangeListener(GifAlbumActivity  activity){
	  this.activity=activity;
  }
@Override
public void onPageScrollStateChanged(int paramInt) {
	
}
@Override
public void onPageScrolled(int paramInt, float paramFloat, int paramInt2)
{
	 
}

/**
 * Leaving a page in select mode turns selection off on the page now shown and clears select mode
 * for all pages.
 */
@Override
public void onPageSelected(int paramInt) {
	if (!AlbumFragment.isAlbumVisible()) return;

    // Relies on the pager adapter having registered this page's fragment under its position.
    AlbumFragment localAlbumFragment = this.activity.fragments.get(paramInt);
    localAlbumFragment.resetGrid();

    AlbumFragment.clearSelected();
}
}
