/*
 * Holder kept in a font row's tag so a recycled row reuses its checkable label.
 */
package com.fenvidor.media.gifmaker.setting;

import android.widget.CheckedTextView;

class FontViewHolder {
    final FontListAdapter adapter;
    CheckedTextView label;

    FontViewHolder(FontListAdapter adapter) {
    	this.adapter = adapter;
    }
}
