/*
 * Grid click handler that closes the given dialog on any item tap; the position, id and tapped
 * view are all ignored, so every cell acts the same.
 */
package com.fenvidor.media.gifmaker.gifedit.colorpicker;

import android.view.View;
import android.widget.AdapterView;

class ColorPickerItemClickListener implements AdapterView.OnItemClickListener {
    final ColorPickerDialog picker;

    ColorPickerItemClickListener(ColorPickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onItemClick(AdapterView<?> parent
            , View view
            , int position
            , long id) {
        picker.dismiss();
    }
}
