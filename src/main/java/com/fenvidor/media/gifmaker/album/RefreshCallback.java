/*
 * Reloads the album after the delete dialog reports success by rerunning the fragment's refresh
 * runnable. Progress and failure reports are ignored.
 */
package com.fenvidor.media.gifmaker.album;

import com.fenvidor.media.gifmaker.util.ResultCallback;

class RefreshCallback implements ResultCallback {
    final AlbumItemActionListener actionListener;

    RefreshCallback(AlbumItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onSuccess(Object result) {
        refreshAlbum((String) result);
    }

    @Override
    public void onProgress(Object... values) {

    }

    @Override
    public void onFailure(Throwable t) {

    }

    /**
     * Only a non-null result triggers the reload; a null result leaves the list as it is.
     */
    public void refreshAlbum(String newPname) {
        if (newPname != null) {
        	actionListener.fragment.refreshRunnable.run();
        }

    }
}
