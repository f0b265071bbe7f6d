/*
 * Dialog button listener that dismisses the dialog, then closes the held BaseFragment.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class FragmentDismissListener implements DialogInterface.OnClickListener {
    final BaseFragment fragment;

    FragmentDismissListener(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the dialog is gone before the fragment's close runs.
        dialog.dismiss();
        fragment.close();
    }
}
