/*
 * Fills the multi-image decoration list once, after the frame list's first layout. Entry 0 is the
 * album picker and each listed file follows as entries 1 to n.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.net.Uri;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;

import java.io.File;
import java.util.ArrayList;

class MultiDecoGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PhotoDecoMultiActivity activity;

    MultiDecoGlobalLayoutListener(PhotoDecoMultiActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
	public void onGlobalLayout() {
        // Removes itself first so later layouts do not rebuild the list; the older method name is
        // used below API 16.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.activity.frameList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.activity.frameList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        this.activity.frames = new ArrayList<>();
        GifFrame gifFrame = new GifFrame(0, null, 0, 0, -1);
        this.activity.frames.add(gifFrame);
        File[] files = GifApp.listGifconFiles(this.activity);
        // No placeholder entry is added; an empty file array gives an album-only list, and a null
        // array leaves the adapter unset.
        if(files != null) {
            for(int i = 0; i < files.length; ++i) {
                Uri imageUri = Uri.fromFile(files[i]);
                gifFrame = new GifFrame(i + 1, imageUri.toString(), 0, 0, -1);
                this.activity.frames.add(gifFrame);
            }

            this.activity.frameAdapter.setFrames(this.activity.frames);
        }
    }
}
