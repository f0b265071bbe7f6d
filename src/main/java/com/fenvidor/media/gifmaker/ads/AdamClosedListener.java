/*
 * Close callback for the Adam view; its a() method does nothing.
 */
package com.fenvidor.media.gifmaker.ads;

import net.daum.adam.publisher.v;

class AdamClosedListener implements v {

	final AdamControl adam;
	
	AdamClosedListener(AdamControl adam) {
		this.adam = adam;
	}
	
	@Override
	public void a() {
	}

}
