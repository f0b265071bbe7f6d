/*
 * Switches the active banner network on message codes. Code 0 pauses Adam and resumes Admob; code
 * 1 does the reverse, but only when an Adam view exists. Other codes are ignored, and each switch
 * updates adControl.admobActive.
 */
package com.fenvidor.media.gifmaker.ads;

import android.os.Handler;
import android.os.Message;

class AdHandler extends Handler {

	final AdControl adControl;

	AdHandler(AdControl adControl) {
		this.adControl = adControl;
	}

	@Override
	public void handleMessage(Message m) {
		if (m.what == 0) {
			AdamControl.getInstance().pause();
			AdmobControl.getInstance().resume();
			adControl.admobActive = true;
		} else if (m.what == 1) {
			if (AdamControl.getInstance().isInitialized()) {
				AdmobControl.getInstance().pause();
				AdamControl.getInstance().resume();
				adControl.admobActive = false;
			}
		}

	}

}
