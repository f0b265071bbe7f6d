/*
 * Finishes a removal confirmed through the delete dialog by taking the path out of the fragment's
 * stickerPaths and refreshing the sticker adapter; progress and failure reports are ignored.
 */
package com.fenvidor.media.gifmaker.gifedit;

import com.fenvidor.media.gifmaker.util.ResultCallback;

class RemoveTaskCallback implements ResultCallback {

    private final String path;
    final RemoveClickListener listener;

    RemoveTaskCallback(RemoveClickListener removeClickListener, String path) {
        listener = removeClickListener;
        this.path = path;
    }

    @Override
    public void onSuccess(Object result) {
        removeItem((String) result);
    }

    public void removeItem(String result) {
        // The path captured at construction is removed, not the result passed in, so the result's
        // value does not decide which entry goes.
        listener.adapter.fragment.stickerPaths.remove(path);
        listener.adapter.fragment.stickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(Object... values) {

    }

    @Override
    public void onFailure(Throwable error) {

    }
}
