/*
 * Adapter for an icon list preference's dialog: one row per entry, each built fresh by inflating
 * the row layout, bound by RowViewHolder and given a RowClickListener for its position.
 */
package com.fenvidor.media.gifmaker.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvidor.media.gifmaker.R;

class IconListAdapter extends BaseAdapter {
    final IconListPreference preference;

    @SuppressWarnings("unused")
    public IconListAdapter(IconListPreference preference, final Context context) {
        this.preference = preference;
    }

    @Override
    public int getCount() {
        return preference.entries.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; rows are identified by position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The convert view is not reused, so every call inflates a new row and creates a new
        // holder.
        View view = preference.inflater.inflate(R.layout.row_image_list, parent, false);
        RowViewHolder rowViewHolder = new RowViewHolder(this, view, position);
        view.setTag(rowViewHolder);
        view.setOnClickListener(new RowClickListener(this, position));

        return view;
    }
}
