/*
 * Result callback for the delete dialog of a finished row. A non-null String result deletes the
 * row's work file and its .jpg thumbnail in the base directory's work/.thumbnail folder, then
 * removes the row at position and refreshes the list.
 */
package com.fenvidor.media.gifmaker.make;

import android.os.Bundle;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.FileUtil;
import com.fenvidor.media.gifmaker.util.ResultCallback;

import java.io.File;

class ConvertCallback implements ResultCallback {
    final ItemClickListener parent;
    private final Bundle item;
    private final int position;

    ConvertCallback(ItemClickListener parent, final Bundle item, final int position) {
        this.parent = parent;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to String, so a result of any other type throws ClassCastException
        // here.
        handleResult((String) result);
    }

    public void handleResult(final String result) {
        if (result != null) {
            String workPath = item.getString("workPath");
            File file = new File(workPath);
            if (file.exists()) {
                file.delete();
            }
            File thumbDir = new File(
                    GifApp.getBaseDir() + "/work/.thumbnail");
            String fileNoExt = FileUtil.getFileNameWithoutExtension(workPath);
            if (fileNoExt != null) {
                File thubFile = new File(thumbDir, fileNoExt + ".jpg");
                if (thubFile.exists()) {
                    thubFile.delete();
                }
            }
            this.parent.adapter.items.remove(this.position);
            this.parent.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgress(Object... progress) {
    }

    @Override
    public void onFailure(Throwable t) {
    }
}
