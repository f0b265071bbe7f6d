/*
 * Adapter for the font picker dialog's single-choice list, reading font names, file names and the
 * selected path straight from the preference. Each row is a platform single-choice text view drawn
 * in its own font and checked when its resolved path equals the preference's selected path.
 */
package com.fenvidor.media.gifmaker.setting;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

class FontListAdapter extends BaseAdapter {
    final VNTFontListPreference preference;

    public FontListAdapter(VNTFontListPreference preference) {
        this.preference = preference;
    }

    @Override
    public int getCount() {
        // Count comes from fontNames while getView also indexes fontFiles, so both lists must have
        // the same length and order.
        return preference.fontNames.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not a font name or file.
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FontViewHolder vh;

        if (view == null) {
            view = preference.inflater.inflate(android.R.layout.select_dialog_singlechoice, viewGroup, false);
            vh = new FontViewHolder(this);
            vh.label = (CheckedTextView) view;
            view.setTag(vh);
        } else {
            vh = (FontViewHolder) view.getTag();
        }

        // A typeface is loaded from assets on every bind, including for recycled rows.
        Typeface font = Typeface.createFromAsset(preference.context.getAssets(),
                preference.toFontPath((String) preference.fontFiles.get(position)));

        vh.label.setTypeface(font);
        vh.label.setText((CharSequence) preference.fontNames.get(position));
        vh.label.setChecked(preference.toFontPath((String) preference.fontFiles.get(position)).equals(preference.selectedFontPath));
        return view;
    }
}
