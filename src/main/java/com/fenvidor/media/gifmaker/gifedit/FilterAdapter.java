/*
 * Supplies a list adapter of filter previews. The constructor builds a FilterManager with only a
 * Context, which just fills its filter list, and copies the filter names into items, so a row
 * position equals a filter index. getView inflates or recycles a row, then shows the name and a
 * preview image chosen from the position and the name.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter{
	private static String TAG = FilterAdapter.class.getSimpleName();
	private class ViewHolder{
		public ImageView preview;
		public TextView nameText;
		public CheckedTextView selectedCheck;
	}
	
	private LayoutInflater inflater;
	/**
	 * Holds only the filter name Strings added by the constructor, which is why getView can cast
	 * each entry to String.
	 */
	List<Object> items= new ArrayList<Object>();
	private AssetManager assets;
	private int itemWidth;
	private int initialWidth;
	
	/**
	 * The width is used directly as the layout width of each new row. The FilterManager made here
	 * gets no view or pipeline, so it serves only as a source of names.
	 */
	public FilterAdapter(Activity ctx,int width) {
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FilterManager fm = new FilterManager(ctx);
		List<String> filterNames = fm.getFilterNames();
		for(String name:filterNames){
			items.add(name);
		}
		this.itemWidth=width;
		this.initialWidth=width;
		assets = ctx.getAssets();
	}

	@Override
	public int getCount() {
		return items!=null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items!=null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_filter_view, parent, false);
			// The width is set only when a row is first inflated, so recycled rows keep the width
			// they were given then.
			convertView.getLayoutParams().width = itemWidth;
			holder = new ViewHolder();
			holder.preview = (ImageView) convertView.findViewById(R.id.preview);
			holder.nameText = (TextView) convertView.findViewById(R.id.textName);
			holder.selectedCheck = (CheckedTextView) convertView.findViewById(R.id.selected);
			
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reading by position keeps the name aligned with FilterManager's indices, so row 0 is the
		// first filter added by initFilters.
		String fName=(String)items.get(position);
		holder.nameText.setText(fName);
		holder.nameText.setSingleLine();
		// Row 0 uses a bundled drawable. Other rows load "<name>.png" from the downloaded filter
		// pack in GifApp.getFiltersDir(), else "filters/<name>.png" from assets, so "Vignette0"
		// reads Vignette0.png, and they fall back to the same drawable on IOException.
		if(position==0){
			holder.preview.setImageResource(R.drawable.girl4);
		}else{
			try {
				String path="filters/"+fName+".png";
				File icon=new File(GifApp.getFiltersDir(), fName+".png");
				InputStream in = icon.exists() ? new FileInputStream(icon) : assets.open(path);
				try {
					holder.preview.setImageDrawable(Drawable.createFromStream(in, null));
				} finally {
					// Closing in finally releases the file or asset stream even when decoding
					// throws.
					in.close();
				}
			} catch (IOException e) {
				holder.preview.setImageResource(R.drawable.girl4);
			}
		}
		return convertView;
	}

}
