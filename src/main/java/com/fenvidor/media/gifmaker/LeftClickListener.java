package com.fenvidor.media.gifmaker;

import android.view.View;

/** Forwards clicks to the activity's left button handler. **/
class LeftClickListener implements View.OnClickListener {

	final BaseActivity activity;

	LeftClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Ignores which view was clicked; every click goes to onLeftClicked.
	 */
	@Override
	public void onClick(View mView) {
		activity.onLeftClicked();
	}

}
