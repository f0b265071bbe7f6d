package com.fenvidor.media.gifmaker.view;

/**
 * Redraws a GifImageView with the frame it holds now; meant to be posted on the view's handler.
 */
class FrameUpdater implements Runnable {

	final GifImageView view;

	FrameUpdater(GifImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
	}
}
