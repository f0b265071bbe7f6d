/*
 * Holds the views of one album grid row, found once at inflation and kept as the row's tag so that
 * rebinding skips view lookups.
 */
package com.fenvidor.media.gifmaker.album;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

 class AlbumViewHolder2 {
  public ImageView preview;
  public ImageView actionImage;
  public TextView nameText;
  public CheckedTextView selectedCheck;
  final AlbumAdapter adapter;
AlbumViewHolder2(AlbumAdapter adapter) {
	this.adapter=adapter;
}
}
