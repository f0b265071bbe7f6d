/*
 * Fills an EditText with the tapped string from a list of entries, except that the entry at
 * position 0 clears the field instead.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.List;

class FontListClickListener implements AdapterView.OnItemClickListener {
    final DecorateFragment fragment;
    private final EditText editText;
    private final List items;

    FontListClickListener(DecorateFragment decorateFragment, List list, EditText text) {
        this.fragment = decorateFragment;
        this.items = list;
        this.editText = text;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry is read and cast before the position check, so even position 0 must hold a
        // String.
        String text = (String) this.items.get(position);
        // the first entry clears the input
        if (position == 0) {
            this.editText.setText(null);
            return;
        }
        this.editText.setText(text);
        // Moves the cursor to the end of the inserted text.
        this.editText.setSelection(text.length());
    }
}
