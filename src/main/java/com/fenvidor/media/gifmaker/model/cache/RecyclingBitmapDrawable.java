/*
 * A BitmapDrawable that counts how often it is shown and recycles its bitmap once no display or
 * cache reference is left. The bitmap is recycled only after it has been displayed at least once.
 */
package com.fenvidor.media.gifmaker.model.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
    static final String TAG = RecyclingBitmapDrawable.class.getSimpleName();

    private int cacheRefs = 0;
    private int displayRefs = 0;
    private boolean allowRecycle;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * 当Bitmap不再使用 进行回收
     */
    private synchronized void recycleIfUnused() {
        if(displayRefs <= 0 && cacheRefs <= 0 && allowRecycle && hasValidBitmap()){
            getBitmap().recycle();
        }
    }

    /**
     * Bitmap是否有效
     */
    private synchronized boolean hasValidBitmap() {
        final Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Drawable是否显示中
     */
    public void setDisplayed(boolean state) {
        synchronized (this) {
            if (state) {
                displayRefs++;
                // allowRecycle is set only here, so a drawable that has never been displayed is
                // never recycled, even with both counts at zero.
                allowRecycle = true;
            } else {
                // The count can go negative when hides outnumber shows; recycleIfUnused treats any
                // count of 0 or less as unused.
                displayRefs--;
            }
        }

        recycleIfUnused();
    }
}
