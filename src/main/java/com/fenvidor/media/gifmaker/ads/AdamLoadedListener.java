/*
 * When an Adam ad loads, shows and raises the close button passed in as view, so the button sits
 * above the banner; with a null view it only logs.
 */
package com.fenvidor.media.gifmaker.ads;

import android.view.View;

import com.fenvidor.media.gifmaker.util.Logger;

import net.daum.adam.publisher.x;

class AdamLoadedListener implements x {

	final AdamControl adam;
	private final String placement;
	private final View view;

	AdamLoadedListener(AdamControl adam, String placement, View view) {
		this.adam = adam;
		this.placement = placement;
		this.view = view;
	}

	@Override
	public void a() {
		Logger.logInfo("adam", "OnAdLoaded adam " + placement);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.bringToFront();
		}
	}

}
