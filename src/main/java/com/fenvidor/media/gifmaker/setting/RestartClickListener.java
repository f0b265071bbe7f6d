/*
 * Dialog button handler that restarts the app: it closes the dialog, starts the package's launch
 * activity with CLEAR_TOP and finishes the settings activity.
 */
package com.fenvidor.media.gifmaker.setting;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenvidor.media.gifmaker.setting.SettingActivity.SettingsFragment;

class RestartClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    RestartClickListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = this.fragment.activity.getPackageManager().getLaunchIntentForPackage(this.fragment.activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.fragment.startActivity(intent);
        // Finishing after startActivity removes the settings screen, so going back does not return
        // to it.
        this.fragment.activity.finish();
    }
}
