/*
 * Receives a bitmap through a, stores it in task.resultBitmap and wakes one thread waiting on
 * task.lock; the two int arguments are ignored.
 */
package com.fenvidor.media.gifmaker.make;

import android.graphics.Bitmap;

import project.android.imageprocessing.d.b;

class BitmapCallback implements b {
    final GifMakeTask task;

    BitmapCallback(GifMakeTask task) {
        this.task = task;
    }

    @Override
    public void a(Bitmap paramBitmap, int paramInt1, int paramInt2) {
        task.resultBitmap = paramBitmap;
        synchronized (task.lock) {
            task.lock.notify();
        }
    }
}
