/*
 * Long presses on the single-image list are consumed by returning true, so nothing further acts on
 * them.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.view.View;
import android.widget.AdapterView;

class SingleDecoItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PhotoDecoActivity activity;

    SingleDecoItemLongClickListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }
}
