/*
 * Forwards a click to the fragment's current item view, which runs that view's own click handling;
 * fragment and currentItemView are read at click time.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;

class PerformClickDelegate implements View.OnClickListener {
    final SelectionOverlayUpdater owner;

    @Override
    public void onClick(View view) {
        owner.fragment.currentItemView.performClick();
    }
	
	PerformClickDelegate(SelectionOverlayUpdater selectionOverlayUpdater) {
    	this.owner =  selectionOverlayUpdater;
	}
}
