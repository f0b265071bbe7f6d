/*
 * Holds the check mark, name label and preview image of one filter list row so that a reused row
 * can be refilled without looking up its views again.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

class FilterViewHolder {
    public CheckedTextView selectedCheck;
    public TextView nameText;
    public ImageView preview;
    final FilterAdapter adapter;

    FilterViewHolder(FilterAdapter filterAdapter) {
        adapter = filterAdapter;
    }
}
