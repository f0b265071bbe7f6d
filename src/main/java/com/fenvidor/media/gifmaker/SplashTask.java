/*
 * Marks the cache as used through AppHelper, then asks the splash activity to launch the main
 * screen with 0.
 */
package com.fenvidor.media.gifmaker;

class SplashTask implements Runnable {

	SplashTask(SplashScreenActivity splashScreenActivity) {
		activity = splashScreenActivity;
	}

	@Override
	public void run() {
		AppHelper.setCacheUsed(activity, true);
		activity.launchMain(0);
	}

	final SplashScreenActivity activity;
}
