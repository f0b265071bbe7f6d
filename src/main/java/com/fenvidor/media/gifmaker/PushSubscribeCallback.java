/*
 * Callback that logs under the tag "com.parse.push". A null argument produces a debug success
 * line; otherwise it logs an error with the argument as cause.
 */
package com.fenvidor.media.gifmaker;

import com.fenvidor.media.gifmaker.util.Logger;
import com.parse.jd;
import com.parse.sd;

class PushSubscribeCallback implements sd {

	PushSubscribeCallback(GifApp gifApp) {
		app = gifApp;
	}

	@Override
	public void a(jd e) {
		if (e == null) {
			Logger.logDebug("com.parse.push", "successfully subscribed to the broadcast channel.");
		} else {
			Logger.logErrorWithCause("com.parse.push", e, "failed to subscribe for push");
		}
	}

	final GifApp app;
}
