/*
 * Builds the cells of a font picker grid: each position becomes a square CheckedTextView, drawn in
 * that font's typeface when previews are on, with a rounded background that marks the selected
 * font. getCount counts the list given to the constructor, but getView reads names and paths from
 * the fragment's fontItems, so the two lists must stay the same length.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.fenvidor.media.gifmaker.R;

import java.io.File;
import java.util.List;

public class FontAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	final DecorateFragment fragment;
    private List<FontItem> fonts;
	private int itemSize = 48;
	private boolean showPreview = true;
	/**
	 * -1 means no cell is highlighted; setSelectedIndex does not notify the adapter, so the new
	 * highlight appears only when cells are next rebuilt.
	 */
	private int selectedIndex = -1;

    public FontAdapter(DecorateFragment fragment, Context context, List fonts,
                       boolean preview, int height) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fonts = fonts;
        this.showPreview = preview;
        this.itemSize = height;
    }

    public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getCount() {
		return fonts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns only the font's name string, not the FontItem, so callers needing the path read
		// fragment.fontItems instead.
		return fonts.get(position).name;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CheckedTextView lLayout = null;
		// A reused cell keeps its earlier layout params and gravity, and also the typeface it was
		// last given.
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			lLayout = new CheckedTextView(context);
			lLayout.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
			lLayout.setGravity(Gravity.CENTER);
		} else {
			lLayout = (CheckedTextView) convertView;
		}

		// Without preview every cell shows this fixed sample text; with preview it is replaced by
		// the font's name.
		String itemText = " Abcd ";
		if (showPreview) {
			String filepath = fragment.fontItems.get(position).path;
			
			// The typeface is loaded only when the path names an existing file; otherwise a reused
			// cell keeps the typeface it last showed.
			if (new File(filepath).isFile()) {
				Typeface tf = Typeface.createFromFile(filepath);
				lLayout.setTypeface(tf);
			}
			itemText = fragment.fontItems.get(position).name;
		} else {
			lLayout.setGravity(Gravity.CENTER);
		}
		lLayout.setLines(2);
		lLayout.setKeepScreenOn(true);
		lLayout.setBackgroundResource((selectedIndex == position) ? R.drawable.shape_round_white : R.drawable.shape_round_grid);
		// Text is cut to 12 characters, so a 20-character font name shows only its first 12.
		if (itemText.length() > 12) {
			itemText = itemText.substring(0, 12);
		}
		lLayout.setText(itemText);
		lLayout.setPadding(5, 10, 5, 10);
		return lLayout;
	}

}
