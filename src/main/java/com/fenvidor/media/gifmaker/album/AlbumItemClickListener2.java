/*
 * Forwards a tap on an album row's title to the adapter's fragment, passing the row position fixed
 * when getView made the listener.
 */
package com.fenvidor.media.gifmaker.album;

import android.view.View;

class AlbumItemClickListener2 implements View.OnClickListener {
  private final int position;
  final AlbumAdapter adapter;

  AlbumItemClickListener2(AlbumAdapter paramAlbumAdpater,int position) {
    this.adapter=paramAlbumAdpater;
	this.position = position;
	
  }

  public void onClick(View paramView) {
    this.adapter.fragment.onAlbumItemClick(paramView,position);
  }
}
