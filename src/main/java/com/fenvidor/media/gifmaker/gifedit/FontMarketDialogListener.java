/*
 * Runs when the font store dialog's button is pressed: it dismisses the dialog, then starts a view
 * intent for a market search for fonts, launched from the fragment held by the font click
 * listener.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class FontMarketDialogListener implements DialogInterface.OnClickListener {
    final FontItemClickListener listener;

    FontMarketDialogListener(FontItemClickListener fontClickListener) {
        listener = fontClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent = intent.setData(Uri.parse("market://search?q=font"));
        listener.fragment.startActivity(intent);
    }
}
