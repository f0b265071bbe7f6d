/*
 * Handles a tap on a cell's remove cross: it reads the path stored in the cross's tag and, when
 * that path is not empty, shows a delete dialog whose outcome goes to a RemoveTaskCallback.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.text.TextUtils;
import android.view.View;

import com.fenvidor.media.gifmaker.AppHelper;

class RemoveClickListener implements View.OnClickListener {

    final FrameAdapter adapter;

    RemoveClickListener(FrameAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        String object = (String) v.getTag();
        if (!TextUtils.isEmpty(object)) {
            AppHelper.showDeleteDialog(adapter.context, null,
                    object, false, new RemoveTaskCallback(this, object));
        }

    }

}
