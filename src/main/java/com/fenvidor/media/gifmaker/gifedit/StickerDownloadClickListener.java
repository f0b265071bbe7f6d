/*
 * Starts a sticker pack download on click and sends an analytics event. The download helper gets a
 * callback that refreshes the sticker list once a path comes back.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.download.DownloadHelper;

class StickerDownloadClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    private final TextView statusView;

    StickerDownloadClickListener(DecorateFragment decorateFragment, TextView textView) {
        this.fragment = decorateFragment;
        this.statusView = textView;
    }

    public void onClick(View view) {
        DownloadHelper.download(this.fragment.getActivity(), "https://assets.example/files/sticker_1.zip", new StickerDownloadCallback(this, this.statusView));
        // The event is sent right after the download starts, not when it finishes.
        AnalyticsTracker.sendEvent("DecorateFragment", "Download", "Sticker");
    }
}
