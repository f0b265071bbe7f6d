/*
 * Holds a frame row's child views so an adapter can reuse them without looking them up again.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.gifedit.view.GifMovieView;

class FrameViewHolder {
    public GifMovieView movieView;
    public CheckBox checkBox;
    public ProgressBar progressBar;
    public TextView label;
}
