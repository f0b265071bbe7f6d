/*
 * Holds the AdamControl reference and adds no behaviour of its own.
 */
package com.fenvidor.media.gifmaker.ads;

import net.daum.adam.publisher.y;

class AdamWillLoadListener implements y {

	final AdamControl adam;

	AdamWillLoadListener(AdamControl adam) {
		this.adam = adam;
	}

}
