/*
 * Fills the decoration list once, after the frame list's first layout pass. Entry 0 is the album
 * picker; each listed file follows as entries 1 to n, or a single entry 1 with no URI is added
 * when none exist, which a click turns into a download.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.net.Uri;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

import java.io.File;
import java.util.ArrayList;

class DecoGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PhotoDecoActivity activity;

    DecoGlobalLayoutListener(PhotoDecoActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
	public void onGlobalLayout() {
        // The listener removes itself first so later layouts do not rebuild the list; the older
        // method name is used below API 16.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.activity.frameList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.activity.frameList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        // Replaces any existing list.
        this.activity.frames = new ArrayList<>();
        GifFrame gifFrame = new GifFrame(0, null, 0, 0, -1);
        this.activity.frames.add(gifFrame);
        File[] files = GifApp.listGifconFiles(this.activity);
        if(files != null && files.length != 0) {
            for(int i = 0; i < files.length; ++i) {
                Uri imageUri = Uri.fromFile(files[i]);
                gifFrame = new GifFrame(i + 1, imageUri.toString(), 0, 0, -1);
                this.activity.frames.add(gifFrame);
            }
        } else {
            // placeholder entry that triggers the download when clicked
            gifFrame = new GifFrame(1, null, 0, 0, -1);
            this.activity.frames.add(gifFrame);
        }

        this.activity.frameAdapter.setFrames(this.activity.frames);
    }
}
