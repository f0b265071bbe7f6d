/*
 * Click listener that forwards any click on its view to the held fragment's onRightClicked,
 * ignoring which view was clicked.
 */
package com.fenvidor.media.gifmaker;

import android.view.View;

class FragmentFifthClickListener implements View.OnClickListener {
    final BaseFragment fragment;

    FragmentFifthClickListener(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onRightClicked();
    }
}
