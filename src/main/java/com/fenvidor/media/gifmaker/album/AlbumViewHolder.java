/*
 * Holds the views of one album row together with the adapter that owns the row, so a reused row's
 * views can be reached without looking them up again.
 */
package com.fenvidor.media.gifmaker.album;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class AlbumViewHolder {
	public TextView titleView;
	public ImageView thumbnail;
	public TextView durationView;
	public ProgressBar progressBar;
	public CheckedTextView checkedText;
	public ImageView typeIcon;
	final WorkAdapter adapter;
	AlbumViewHolder(final WorkAdapter adapter) {
		this.adapter = adapter;
	}
	
}
