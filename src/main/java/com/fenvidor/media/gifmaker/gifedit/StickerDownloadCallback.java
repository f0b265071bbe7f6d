/*
 * Receives the result of a sticker download. A non-null path hides the status text, reloads the
 * sticker paths for the fragment's activity and gives them to the sticker adapter. A null result
 * changes nothing.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.SuccessCallback;

class StickerDownloadCallback implements SuccessCallback {
    final StickerDownloadClickListener parent;
    private final TextView statusView;

    StickerDownloadCallback(StickerDownloadClickListener stickerDownloadClickListener, TextView textView) {
        this.parent = stickerDownloadClickListener;
        this.statusView = textView;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to String, so a result of any other type throws ClassCastException
        // here.
        handleDownloadedPath((String) result);
    }

    public void handleDownloadedPath(String path) {
        if (path != null) {
            this.statusView.setVisibility(View.GONE);
            this.parent.fragment.stickerPaths = GifApp.loadStickerPaths(this.parent.fragment.getActivity());
            this.parent.fragment.stickerAdapter.setStickers(this.parent.fragment.stickerPaths);
        }
    }
}
