/*
 * Reruns the fragment's refresh runnable when the rename dialog reports a non-null result. It does
 * the same reload as RefreshCallback, but for a callback type that has only onSuccess.
 */
package com.fenvidor.media.gifmaker.album;

import com.fenvidor.media.gifmaker.util.SuccessCallback;

class RefreshOnSuccessCallback implements SuccessCallback {
    final AlbumItemActionListener actionListener;

    RefreshOnSuccessCallback(AlbumItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onSuccess(Object result) {
        refreshAlbum((String) result);
    }

    public void refreshAlbum(String newPname) {
        if (newPname != null) {
        	actionListener.fragment.refreshRunnable.run();
        }

    }
}
