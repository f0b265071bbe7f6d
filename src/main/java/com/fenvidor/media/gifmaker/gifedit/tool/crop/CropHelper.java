package com.fenvidor.media.gifmaker.gifedit.tool.crop;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenvidor.media.gifmaker.gifedit.view.CropOverlay;

/**
 * One crop region of CropImageView: gifedit.view.CropOverlay under the names GifCropFragment uses.
 */
public class CropHelper extends CropOverlay {

    /**
     * The region in bitmap pixels; the RectF given to setup, moved and resized in place.
     */
    public RectF cropBounds;

    public CropHelper(CropImageView view) {
        super(view);
    }

    public void setup(Matrix matrix, Rect bounds, RectF cropRect, int round, boolean circle,
            boolean fixedAspect) {
        initialize(matrix, bounds, cropRect, round, circle, fixedAspect);
        cropBounds = this.cropRect;
    }

    public void setFocused(boolean focused) {
        setEnabled(focused);
    }

    public void setCropSize(int width, int height, float round, boolean circle, boolean fixedAspect) {
        initializeFixed(width, height, round, circle, fixedAspect);
    }

    public void refresh() {
        updateDisplayRect();
        view.invalidate();
    }
}
