/*
 * Switches the crop screen between editing and previewing the frame at fragment.frameIndex, with
 * fragment.isPreviewing as the state. Entering preview crops that frame's bitmap with the
 * overlay's rectangle and shape, shows it in previewImageView and hides cropImageView. Leaving
 * reloads the frame into cropImageView and hides the preview. Each way, the overlay, when present,
 * is told the new mode and refreshed, and the button label switches between cancel and preview.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

class PreviewToggleListener implements View.OnClickListener {

    final GifCropFragment fragment;
    private final TextView toggleButton;

    PreviewToggleListener(GifCropFragment fragment, TextView toggleButton) {
        this.fragment = fragment;
        this.toggleButton = toggleButton;
    }

    @Override
    public void onClick(View v) {

        // The flag flips only at the end, so each branch sees the state from before this click.
        if (!fragment.isPreviewing) {

            Bitmap srcBitmap = fragment.frameSource.getFrameBitmap(fragment.frameIndex);
            if (fragment.cropOverlay != null) {
                // cropBitmap receives a copy of the overlay's rectangle rather than the overlay's
                // own object.
                RectF rect = new RectF(fragment.cropOverlay.getCropRect());
                srcBitmap = com.fenvidor.media.gifmaker.util.BitmapUtils.cropBitmap(srcBitmap,
                        fragment.cropMatrix, rect, fragment.cropSize, fragment.cropOverlay.getCropShape(), true);

                fragment.cropOverlay.setPreviewing(true);
                fragment.cropOverlay.refresh();
            }

            fragment.previewImageView.setImageBitmap(srcBitmap);
            // INVISIBLE keeps the crop view's layout space while the preview shows; the preview
            // uses GONE on the way back.
            fragment.cropImageView.setVisibility(View.INVISIBLE);
            fragment.previewImageView.setVisibility(View.VISIBLE);
            toggleButton.setText(R.string.cancel);
        } else {

            Bitmap srcBitmap = fragment.frameSource.getFrameBitmap(fragment.frameIndex);
            fragment.cropImageView.setImageBitmap(srcBitmap);
            fragment.previewImageView.setVisibility(View.GONE);
            fragment.cropImageView.setVisibility(View.VISIBLE);

            if (fragment.cropOverlay != null) {
                fragment.cropOverlay.setPreviewing(false);
                fragment.cropOverlay.refresh();
            }

            toggleButton.setText(R.string.preview);
        }

        fragment.isPreviewing = !fragment.isPreviewing;
    }

}
