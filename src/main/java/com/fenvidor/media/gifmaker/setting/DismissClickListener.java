/*
 * Dialog button handler that closes the dialog it is attached to, whichever button was pressed; it
 * keeps a reference to the settings fragment.
 */
package com.fenvidor.media.gifmaker.setting;

import android.content.DialogInterface;

import com.fenvidor.media.gifmaker.setting.SettingActivity.SettingsFragment;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
	}
    
    final SettingsFragment fragment;
}
