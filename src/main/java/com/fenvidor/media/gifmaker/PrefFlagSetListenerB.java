/*
 * Dismisses the dialog, then stores true under the given key in the default shared preferences.
 */
package com.fenvidor.media.gifmaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PrefFlagSetListenerB implements DialogInterface.OnClickListener {
	
	PrefFlagSetListenerB(Context context, String prefKey) {
		this.context = context;
		this.prefKey = prefKey;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(prefKey, true);
		// Synchronous commit: the flag is persisted before the click handler returns.
		editor.commit();
	}

	private final Context context;
	private final String prefKey;
}
