/*
 * On an Adam load failure, pauses the Adam view and moves the rotation over to Admob through
 * AdControl.fallBackToAdmob.
 */
package com.fenvidor.media.gifmaker.ads;

import net.daum.adam.publisher.impl.c;
import net.daum.adam.publisher.w;

class AdamFailListener implements w {

	final AdamControl adam;
	
	AdamFailListener(AdamControl adam) {
		this.adam = adam;
	}
	
	@Override
	public void a(c timeout, String message) {
		adam.pause();
		AdControl.getInstance().fallBackToAdmob(0);
	}

}
