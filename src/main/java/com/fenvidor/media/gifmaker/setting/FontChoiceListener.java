/*
 * Handles a tap in the font picker dialog by saving the font at the tapped index as the
 * preference's selected path and notifying listeners, then closing the dialog.
 */
package com.fenvidor.media.gifmaker.setting;

import android.content.DialogInterface;

class FontChoiceListener implements DialogInterface.OnClickListener {
    final VNTFontListPreference preference;

    FontChoiceListener(VNTFontListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (preference.shouldPersist()) {
            // whichButton is used directly as an index into fontFiles, so the dialog's rows must
            // follow that list's order.
            preference.selectedFontPath = preference.toFontPath((String) preference.fontFiles.get(whichButton));
            preference.persistString(preference.selectedFontPath);
            preference.notifyFontChanged();
        }
        dialog.cancel();
    }
}
