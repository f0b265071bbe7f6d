/*
 * A settings Preference that stores one color as a persisted int. It inflates a custom layout,
 * shows the current color in a preview image and adds one clickable swatch per entry of colors.
 * Clicking a swatch persists that color and refreshes the preview.
 */
package com.fenvidor.media.gifmaker.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvidor.media.gifmaker.R;

public class ColorListPreference extends Preference {
    private Context context;
    /**
     * Starts empty, and with no entries onBindView adds no swatches.
     */
    private int[] colors = new int[0];
    int selectedColor;
    private ImageView colorView;


    private void updateColorView() {
        // A color of 0 is treated as unset, so the preview keeps its old image; fully transparent
        // black therefore never shows.
        if (colorView != null && selectedColor != 0) {
            ColorDrawable cd = new ColorDrawable(selectedColor);
            colorView.setImageDrawable(cd);
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        colorView = (ImageView) view.findViewById(R.id.color_value);
        updateColorView();

        ViewGroup colorPrefBarContainer = (ViewGroup)view.findViewById(R.id.colorPrefBarContainer);
        for ( int color : colors ) {
            ImageView colorSelectorBar = new ImageView(context);
            ColorDrawable cd = new ColorDrawable(color);
            cd.setBounds(0, 0, 40, 40);
            colorSelectorBar.setImageDrawable(cd);
            // The tag carries the color back to the click handler, where it is read again as an
            // int.
            colorSelectorBar.setTag(color);
            colorSelectorBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Round-trips the Integer tag through its string form; negative ARGB
                        // values such as opaque colors parse back unchanged. Any failure is
                        // swallowed and the selection stays as it was.
                        selectedColor = Integer.parseInt(v.getTag().toString());
                        // The new color is persisted and the preview is updated.
                        persistInt(selectedColor);
                        updateColorView();
                    } catch (Exception e) {

                    }
                }
            });
            colorPrefBarContainer.addView(colorSelectorBar);

        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);

        RelativeLayout layout = null;
        try {
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // If inflation or the cast fails, the error is logged and null is returned.
            layout = (RelativeLayout) mInflater
                    .inflate(R.layout.pref_color_selecter, parent, false);
        } catch (Exception e) {
            Log.e("ColorListPreference", "Error creating seek bar preference", e);
        }

        return layout;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, com.fenvidor.media.gifmaker.R.color.md_blue_grey_500);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Falls back to the current selectedColor, which is 0 unless set earlier, when nothing
            // has been persisted yet.
            selectedColor = getPersistedInt(selectedColor);

        } else {
            // Set state
            int temp = 0;
            try {
                // A default that is not an Integer leaves temp at 0, so 0 is what gets persisted.
                temp = (Integer) defaultValue;
            } catch(Exception ex) {
                Log.e("ColorListPreference", "Invalid default value: " + defaultValue.toString());
            }

            persistInt(temp);
            selectedColor = temp;
        }
    }

    protected ColorListPreference() {
        super(null);
    }

    public ColorListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
