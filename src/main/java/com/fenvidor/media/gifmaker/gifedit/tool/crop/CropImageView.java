package com.fenvidor.media.gifmaker.gifedit.tool.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.fenvidor.media.gifmaker.gifedit.view.CropOverlay;

import java.util.List;

/**
 * The crop view of GifCropFragment: gifedit.view.CropImageView with the crop regions held as
 * CropHelpers and the fragment's listener contract.
 */
public class CropImageView extends com.fenvidor.media.gifmaker.gifedit.view.CropImageView {

    /**
     * The regions of this view; the same list as cropBoxes, whose entries are all CropHelpers.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<CropHelper> cropRegions = (List) cropBoxes;

    public interface CropActionListener {
        void onCropRegionSelected(CropHelper region);

        void setFaceDetected(boolean multi);

        /**
         * While true, touches are ignored.
         */
        boolean isCropFixed();

        /**
         * While true, a touch picks one of the regions (one per detected face).
         */
        boolean hasMultipleFaces();

        void updateCropDisplay();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropActionListener(final CropActionListener listener) {
        super.setCropActionListener(new com.fenvidor.media.gifmaker.gifedit.view.CropActionListener() {
            @Override
            public boolean isBusy() {
                return listener.isCropFixed();
            }

            @Override
            public boolean isSelectMode() {
                return listener.hasMultipleFaces();
            }

            @Override
            public void drawOverlay() {
            }

            @Override
            public void onBoxSelected(CropOverlay box) {
                listener.onCropRegionSelected((CropHelper) box);
            }

            @Override
            public void setDragging(boolean dragging) {
                // a region was picked: the others are hidden and the pick is final
                listener.setFaceDetected(false);
                listener.updateCropDisplay();
            }
        });
    }

    public void setBitmap(Bitmap bitmap, boolean reset) {
        setBitmapWithReset(bitmap, reset);
    }

    public void center(boolean horizontal, boolean vertical) {
        centerImage(horizontal, vertical);
    }

    public void addCropRegion(CropHelper region) {
        addCropBox(region);
    }
}
