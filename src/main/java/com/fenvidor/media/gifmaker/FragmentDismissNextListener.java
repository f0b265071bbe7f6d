/*
 * Dialog button listener that dismisses the dialog, then calls onApply and then onRightClicked on
 * the held fragment, in that order.
 */
package com.fenvidor.media.gifmaker;

import android.content.DialogInterface;

class FragmentDismissNextListener implements DialogInterface.OnClickListener {
    final BaseFragment fragment;

    FragmentDismissNextListener(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.onApply();
        fragment.onRightClicked();
    }
}
