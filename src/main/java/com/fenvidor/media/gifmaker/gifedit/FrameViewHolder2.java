/*
 * Holds a row's child views, looked up once when the row is inflated and kept in its tag for
 * reuse.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class FrameViewHolder2 {
    public ImageView thumbnail;
    public TextView label;
    public ImageView removeButton;
    public CheckedTextView checkBox;
    public ProgressBar progress;
}
