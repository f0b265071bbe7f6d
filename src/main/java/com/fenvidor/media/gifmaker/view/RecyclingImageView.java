package com.fenvidor.media.gifmaker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells each CountingBitmapDrawable it shows whether it is on screen, so the
 * drawable's bitmap can be recycled once nothing shows or caches it.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		// the shown drawable is no longer displayed
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		notifyDrawable(drawable, true);
		notifyDrawable(previous, false);
	}

	private static void notifyDrawable(Drawable drawable, boolean displayed) {
		if (drawable instanceof CountingBitmapDrawable) {
			((CountingBitmapDrawable) drawable).setDisplayed(displayed);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) drawable;
			for (int i = 0; i < layers.getNumberOfLayers(); i++) {
				notifyDrawable(layers.getDrawable(i), displayed);
			}
		}
	}
}
