/*
 * Dialog listener that dismisses the dialog and sets the given key to true in the default shared
 * preferences.
 */
package com.fenvidor.media.gifmaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PrefFlagSetListener implements DialogInterface.OnClickListener {
	PrefFlagSetListener(Context context, String prefKey) {
		this.context = context;
		this.prefKey = prefKey;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(prefKey, true);
		// commit writes synchronously on the calling thread, so the flag is stored before onClick
		// returns.
		editor.commit();
	}

	private final Context context;
	private final String prefKey;
}
