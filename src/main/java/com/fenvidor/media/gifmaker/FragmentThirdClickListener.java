/*
 * Click listener that forwards any click on its view to the held fragment's close, ignoring which
 * view was clicked.
 */
package com.fenvidor.media.gifmaker;

import android.view.View;

class FragmentThirdClickListener implements View.OnClickListener {
    final BaseFragment fragment;

    FragmentThirdClickListener(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.close();
    }
}
