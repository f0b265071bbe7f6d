/*
 * A Runnable that calls GifAlbumActivity.refresh when run.
 */
package com.fenvidor.media.gifmaker.album;

 class RefreshTask implements Runnable {
 
  final GifAlbumActivity activity;
  RefreshTask(GifAlbumActivity a){
	  activity=a;
  }
public void run(){
  activity.refresh();

}
}
