/*
 * Dialog whose content is a grid filled by ColorAdapter. The grid's click listener only dismisses
 * the dialog, so a tap closes it without reporting which cell was chosen.
 */
package com.fenvidor.media.gifmaker.gifedit.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.view.colorpicker.ColorPickerDialog.ColorAdapter;

public class ColorPickerDialog extends Dialog {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.color_picker);
        // findViewById can find the grid only after setContentView has run, so this order is
        // required; otherwise aView is null and the next line throws.
        GridView aView = (GridView) findViewById(R.id.gridViewColors);
        aView.setAdapter(new ColorAdapter(getContext(), 0));
        aView.setOnItemClickListener(new ColorPickerItemClickListener(this));
    }

    protected ColorPickerDialog(Context context) {
        super(context);
    }
}
