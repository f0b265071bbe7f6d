/*
 * Callback a make job uses to report progress, check cancellation and save bitmaps.
 */
package com.fenvidor.media.gifmaker.make;

import android.graphics.Bitmap;

public interface MakeCallback {
    void setProgress(int progress);
    boolean isCancelled();
    boolean saveBitmap(Bitmap bitmap);
}
