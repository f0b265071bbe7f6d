package com.fenvidor.media.gifmaker.album;

import android.support.v4.view.ci;

class AlbumPageChangeListener implements ci  {
  final GifAlbumActivity activity;
  AlbumPageChangeListener(GifAlbumActivity  activity){
	  this.activity=activity;
  }
@Override
public void b(int paramInt) {
	
}
@Override
public void a(int paramInt, float paramFloat, int paramInt2)
{
	 
}

/**
 * Leaving a page in select mode turns selection off on the page now shown and clears select mode
 * for all pages.
 */
@Override
public void a(int paramInt) {
	if (!AlbumFragment.isSelectMode()) return;

    // Relies on the pager adapter having registered this page's fragment under its position.
    AlbumFragment localAlbumFragment = this.activity.fragments.get(paramInt);
    localAlbumFragment.setSelectable(false);

    AlbumFragment.exitSelectMode();
}
}
