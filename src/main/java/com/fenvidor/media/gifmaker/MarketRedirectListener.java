/*
 * Dialog listener that records -1 through AppHelper.setAppCount, opens the url_market string
 * resource in a viewer and finishes the activity.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketRedirectListener implements DialogInterface.OnClickListener {
	
	private final Activity activity;
	
	MarketRedirectListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
		AppHelper.setAppCount(activity, -1);
		Uri uri = Uri.parse(activity.getString(R.string.url_market));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		activity.finish();
	}

}
