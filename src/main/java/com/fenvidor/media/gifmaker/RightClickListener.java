package com.fenvidor.media.gifmaker;

import android.view.View;

/** Forwards clicks to the activity's right button handler. **/
class RightClickListener implements View.OnClickListener {

	final BaseActivity activity;

	RightClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Ignores which view was clicked; every click goes to onRightClicked.
	 */
	@Override
	public void onClick(View mView) {
		activity.onRightClicked();
	}

}
