/*
 * Caches the image, remove cross, check text and label views of one FrameAdapter cell, stored as
 * the cell view's tag so reuse skips view lookups.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

class FrameViewHolder {
    public ImageView imageView;
    public ImageView removeView;
    public CheckedTextView checkedText;
    public TextView textView;
    final FrameAdapter adapter;

    FrameViewHolder(FrameAdapter frameAdapter) {
        adapter = frameAdapter;
    }
}
