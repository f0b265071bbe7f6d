/*
 * Handles the result of the folder picker opened from the folder spinner. A non-empty name is
 * written into the shared folder list at the picker entry's index, and that index becomes the
 * owner's selectedIndex. A failure puts the spinner back on the last accepted position.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenvidor.media.gifmaker.util.ResultCallback;

class FolderNameCallback implements ResultCallback {
    final FolderSpinnerListener owner;
    private final int index;
    private final String[] folderNames;
    private final ArrayAdapter adapter;
    private final Spinner spinner;

    FolderNameCallback(FolderSpinnerListener folderSpinnerListener, int index, String[] folderNames, ArrayAdapter arrayAdapter, Spinner spinner) {
    	this.owner = folderSpinnerListener;
		this.index = index;
		this.folderNames = folderNames;
		this.adapter = arrayAdapter;
		this.spinner = spinner;
    }

    @Override
    public void onSuccess(Object result) {
        onNameEntered((String) result);
    }

    public void onNameEntered(String name) {
        // TextUtils.isEmpty is true for both null and "", so neither changes anything.
        if (!TextUtils.isEmpty(name)) {
            owner.selectedIndex = this.index;
            this.folderNames[this.index] = name;
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgress(Object... values) {
    }

    @Override
    public void onFailure(Throwable t) {
        // selectedIndex was not moved to the picker entry when that entry was tapped, so this
        // returns the spinner to the previous choice.
        this.spinner.setSelection(owner.selectedIndex);
    }
}
