/*
 * Records an Adam banner click as an analytics event whose label joins PREFIX_ADAM with the
 * placement given at construction.
 */
package com.fenvidor.media.gifmaker.ads;

import com.fenvidor.media.gifmaker.AnalyticsTracker;

import net.daum.adam.publisher.u;

class AdamClickListener implements u {

	final AdamControl adam;
	private final String placement;

	AdamClickListener(AdamControl adam, String placement) {
		this.adam = adam;
		this.placement = placement;
	}

	@Override
	public void a() {
		AnalyticsTracker.sendEvent(AnalyticsTracker.CATEGORY_ADVIEW, AnalyticsTracker.PREFIX_ADAM + placement,
				"click");
	}

}
