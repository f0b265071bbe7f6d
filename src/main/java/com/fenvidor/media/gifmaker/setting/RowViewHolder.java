/*
 * Binds one icon list row at construction: label text from the entry, a radio button checked for
 * the selected index, and an optional left icon.
 */
package com.fenvidor.media.gifmaker.setting;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

class RowViewHolder {
    final IconListAdapter adapter;
    private TextView text;
    private RadioButton radio;

    RowViewHolder(IconListAdapter adapter, View view, int position) {
    	this.adapter = adapter;
        text = null;
        radio = null;
        text = (TextView) view.findViewById(R.id.image_list_view_row_text_view);
        text.setText(adapter.preference.entries[position]);
        radio = (RadioButton) view.findViewById(R.id.image_list_view_row_radio_button);
        radio.setId(position);
        // The radio ignores taps, so the row's click listener alone changes the selection.
        radio.setClickable(false);
        radio.setChecked(adapter.preference.selectedIndex == position);
        if (adapter.preference.icons != null) {
            // With icons, an entry "Small" shows as " Small", the space separating the text from
            // icons[position].
            text.setText(" " + text.getText());
            text.setCompoundDrawablesWithIntrinsicBounds(adapter.preference.icons[position], 0, 0, 0);
        }
    }
}
