/*
 * Rebuilds the activity's frame list after the decoration pack download succeeds. Entry 0, the
 * album picker, is kept or created; later entries are replaced by one entry per listed file,
 * numbered from 1, and the adapter is handed the list.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.net.Uri;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.util.SuccessCallback;

import java.io.File;
import java.util.ArrayList;

class DecoFrameDownloadCallback implements SuccessCallback {
    final DecoFrameItemClickListener owner;

    DecoFrameDownloadCallback(DecoFrameItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to String, so any other type throws ClassCastException.
        this.loadFrames((String)result);
    }

    public void loadFrames(String path) {
        // A null path leaves the list and adapter unchanged.
        if(path != null) {
            if(this.owner.activity.frames == null) {
                this.owner.activity.frames = new ArrayList<>();
                GifFrame albumFrame = new GifFrame(0, null, 0, 0, -1);
                this.owner.activity.frames.add(albumFrame);
            } else if(this.owner.activity.frames.size() > 1) {
                // drop the download placeholder and any earlier file entries
                this.owner.activity.frames.subList(1, this.owner.activity.frames.size()).clear();
            }

            File[] files = GifApp.listGifconFiles(this.owner.activity);
            // With no files the list keeps only the album entry, so no download placeholder is
            // re-added.
            if(files != null && files.length > 0) {
                for(int i = 0; i < files.length; ++i) {
                    Uri imageUri = Uri.fromFile(files[i]);
                    GifFrame frame = new GifFrame(i + 1, imageUri.toString(), 0, 0, -1);
                    this.owner.activity.frames.add(frame);
                }
            }

            this.owner.activity.frameAdapter.setFrames(this.owner.activity.frames);
        }

    }
}
