/*
 * Hides the whole banner frame, ad and close button together, using GONE so it stops taking layout
 * space.
 */
package com.fenvidor.media.gifmaker.ads;

import android.view.View;
import android.widget.FrameLayout;

class CloseButtonListener implements View.OnClickListener {

	final AdControl adControl;
	private final FrameLayout layout;

	CloseButtonListener(AdControl adControl, FrameLayout layout) {
		this.adControl = adControl;
		this.layout = layout;
	}

	@Override
	public void onClick(View view) {
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}

	}

}
