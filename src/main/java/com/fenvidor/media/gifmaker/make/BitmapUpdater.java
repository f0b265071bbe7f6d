/*
 * Runnable that passes a non-null bitmap to task.frameFilter.apply. A null bitmap is instead
 * stored as task.resultBitmap and one waiter on task.lock is woken, so that waiter resumes with no
 * result.
 */
package com.fenvidor.media.gifmaker.make;

import android.graphics.Bitmap;

class BitmapUpdater implements Runnable {
    final GifMakeTask task;
    private final Bitmap bitmap;

    BitmapUpdater(GifMakeTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            task.frameFilter.apply(bitmap);
        } else {
            task.resultBitmap = bitmap;
            synchronized (task.lock) {
                task.lock.notify();
            }
        }
    }
}
