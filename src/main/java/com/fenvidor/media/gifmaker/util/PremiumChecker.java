/*
 * Wraps the billing object c for the single premium product. The constructor passes the key
 * resource through FileUtil.decrypt, builds c with a PremiumListener pointing back here, and sets
 * ads from billing.a(PRODUCT_ID). The listener's callbacks update purchased and the ads setting,
 * while purchase, isPurchased, handleActivityResult and release forward to billing.
 */
package com.fenvidor.media.gifmaker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.b.a.a.a.c;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;

public class PremiumChecker{
	private Activity activity;
	c billing;
	/**
	 * Set true only by PremiumListener.b(). Until then, purchase() shows the not-ready message.
	 */
	boolean purchased = false;
	
	public PremiumChecker(Activity activity){
		this.activity = activity;
		String base64Key = activity.getString(R.string.check_key);
        base64Key = FileUtil.decrypt(activity, base64Key);
        billing = new c(activity, base64Key, new PremiumListener(this));
        final boolean p = billing.a(PRODUCT_ID);
        // A true answer turns ads off, and false turns them on.
        GifApp.setAdsEnabled(!p);
	}
	
	public static final String PRODUCT_ID = "com.gifmaker.premium";
	
	
	public void purchase() {
		Logger.logDebug("CheckStatus","Purchased : requestStatus " + purchased);
		if (purchased && billing != null) {
			if (!billing.a(activity, PRODUCT_ID)) {
				GifApp.setAdsEnabled(true);
				Logger.logDebug("CheckStatus","Purchased : requestStatus purchase false ");
			}
		} else {
			showMessage("Sorry! not Ready. "
					+ "Please, try again later . ");
		}
	}
	
	public boolean isPurchased() {
		Logger.logDebug("CheckStatus","Purchased : checkStatus isPurchased %s %s ",purchased, billing.a(PRODUCT_ID));
		// Asks billing on every call instead of reading purchased.
		return billing.a(PRODUCT_ID);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		Logger.logDebug("CheckStatus","Purchased : onActivityResult ");
		return billing.a(requestCode, resultCode, data);
	}

	public void release() {
		Logger.logDebug("CheckStatus","Purchased : onDestroy ");
		if (billing != null) {
			billing.c();
		}
	}

	/**
	 * Themed Holo Light through a ContextThemeWrapper. Nothing is shown when activity is null.
	 */
	final void showMessage(String message) {
		if (activity != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light));
			builder.setMessage(message)
					.setNegativeButton(com.fenvidor.media.gifmaker.R.string.confirm,
							new DismissListener(this)).show();
		}
	}
}
