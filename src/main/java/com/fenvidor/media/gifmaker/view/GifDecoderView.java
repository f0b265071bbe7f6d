/*
 * ImageView subclass whose only constructor is protected and passes null as its Context.
 */
package com.fenvidor.media.gifmaker.view;

import android.widget.ImageView;

public class GifDecoderView extends ImageView
{

	protected GifDecoderView() {
		super(null);
	}
}
