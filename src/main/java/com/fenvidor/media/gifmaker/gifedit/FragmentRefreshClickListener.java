/*
 * Click handler that only calls the fragment's pickPhoto method and uses nothing from the clicked
 * view.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class FragmentRefreshClickListener implements View.OnClickListener {
    final DecorateFragment fragment;

    FragmentRefreshClickListener(DecorateFragment decorateFragment) {
        this.fragment = decorateFragment;
    }

    public void onClick(View view) {
        this.fragment.pickPhoto();
    }
}
