/*
 * Finds faces in the source bitmap and turns them into crop overlays. run downsizes the bitmap,
 * detects up to three faces, and posts DecoFaceMarkRunnable to the handler, which calls markFace
 * for each face or markWholeImage when none were found. The two share faces, faceCount and
 * imageMatrix. activity.minScale is changed in place: createScaledBitmap sets it to the downscale
 * factor and run inverts it, so markFace can map detector coordinates back to source pixels; a
 * 1024-wide source gives 0.25, then 4.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.fenvidor.media.gifmaker.gifedit.view.CropOverlay;

class DecoFaceDetectRunnable implements Runnable {
    final PhotoDecoActivity activity;
    /**
     * Its length caps detection at three faces.
     */
    FaceDetector.Face[] faces;
    /**
     * Stays 0 until a detection runs, and 0 selects the whole-image fallback.
     */
    int faceCount;
    Matrix imageMatrix;

    DecoFaceDetectRunnable(PhotoDecoActivity activity) {
        this.activity = activity;
        this.faces = new FaceDetector.Face[3];
    }

    @Override
    public void run() {
        this.imageMatrix = this.activity.cropView.getImageMatrix();
        Bitmap scaledBitmap = this.createScaledBitmap();
        this.activity.minScale = 1.0F / this.activity.minScale;
        // Detection is skipped unless needsRefresh is set, leaving faceCount at its last value.
        if(scaledBitmap != null && this.activity.needsRefresh) {
            // The detector needs an even width, so an odd last column is dropped.
            if((scaledBitmap.getWidth() & 1) != 0 && scaledBitmap.getWidth() > 1) {
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth() - 1, scaledBitmap.getHeight());
            }
            FaceDetector detector = new FaceDetector(scaledBitmap.getWidth(), scaledBitmap.getHeight(), this.faces.length);
            this.faceCount = detector.findFaces(scaledBitmap, this.faces);
        }

        // The downsized copy is released once detection is done; only the source stays alive.
        if(scaledBitmap != null && scaledBitmap != this.activity.sourceBitmap) {
            scaledBitmap.recycle();
        }

        // Marking changes cropView, so it is posted to the handler rather than done here.
        this.activity.handler.post(new DecoFaceMarkRunnable(this));
    }

    // Adds a crop overlay around the face, mapped back to source bitmap coordinates and kept inside its bounds.
    final void markFace(FaceDetector.Face face) {
        PointF midPoint = new PointF();
        // The box extends twice the eye distance from the midpoint: eyes 10 apart in the detector
        // at scale 4 give radius 80 and a 160-pixel box.
        int radius = (int)(face.eyesDistance() * this.activity.minScale);
        radius *= 2;
        face.getMidPoint(midPoint);
        midPoint.x *= this.activity.minScale;
        midPoint.y *= this.activity.minScale;
        int centerX = (int)midPoint.x;
        int centerY = (int)midPoint.y;
        CropOverlay overlay = new CropOverlay(this.activity.cropView);
        int width = this.activity.sourceBitmap.getWidth();
        int height = this.activity.sourceBitmap.getHeight();
        Rect bounds = new Rect(0, 0, width, height);
        RectF faceRect = new RectF(centerX, centerY, centerX, centerY);
        faceRect.inset(-radius, -radius);
        // Each overflow shrinks the box equally on all sides, keeping it centred on the face:
        // centre 50 with radius 80 has left -30, so a 30 inset gives 0 to 100.
        if(faceRect.left < 0.0F) {
            faceRect.inset(-faceRect.left, -faceRect.left);
        }

        if(faceRect.top < 0.0F) {
            faceRect.inset(-faceRect.top, -faceRect.top);
        }

        if(faceRect.right > bounds.right) {
            faceRect.inset(faceRect.right - bounds.right, faceRect.right - bounds.right);
        }

        if(faceRect.bottom > bounds.bottom) {
            faceRect.inset(faceRect.bottom - bounds.bottom, faceRect.bottom - bounds.bottom);
        }

        // Stored so markWholeImage can later place a box of the same size.
        this.activity.cropWidth = (int)faceRect.width();
        this.activity.cropHeight = (int)faceRect.height();
        overlay.initialize(this.imageMatrix, bounds, faceRect, 0.0F, false, true);
        this.activity.cropView.addCropBox(overlay);
    }

    final void markWholeImage() {
        CropOverlay overlay = new CropOverlay(this.activity.cropView);
        int width = this.activity.sourceBitmap.getWidth();
        int height = this.activity.sourceBitmap.getHeight();
        Rect bounds = new Rect(0, 0, width, height);
        RectF cropRect;
        // An existing crop region keeps its rectangle; otherwise a box of the stored crop size is
        // centred, so width 800 and cropWidth 400 give 200 to 600.
        if(this.activity.cropRegion != null && this.activity.cropRegion.cropRect != null) {
            cropRect = this.activity.cropRegion.cropRect;
        } else {
            int insetX = (width - this.activity.cropWidth) / 2;
            int insetY = (height - this.activity.cropHeight) / 2;
            cropRect = new RectF(insetX, insetY, width - insetX, height - insetY);
        }

        overlay.initialize(this.imageMatrix, bounds, cropRect, 0.0F, false, this.activity.aspectPos != 0);
        this.activity.cropView.addCropBox(overlay);
    }

    // Downscales the source to at most 256 px wide in RGB_565, as the face detector requires.
    private Bitmap createScaledBitmap() {
        Bitmap result;
        // With no source, run skips detection and recycling.
        if(this.activity.sourceBitmap == null) {
            result = null;
        } else {
            if(this.activity.sourceBitmap.getWidth() > 256) {
                this.activity.minScale = (float)256 / this.activity.sourceBitmap.getWidth();
            }

            Matrix matrix = new Matrix();
            matrix.setScale(this.activity.minScale, this.activity.minScale);
            Bitmap scaled = Bitmap.createBitmap(this.activity.sourceBitmap, 0, 0, this.activity.sourceBitmap.getWidth(), this.activity.sourceBitmap.getHeight(), matrix, true);
            // copy yields a mutable RGB_565 bitmap; the intermediate is recycled right after, unless
            // createBitmap handed back the source itself (scale 1).
            result = scaled.copy(Bitmap.Config.RGB_565, true);
            if(scaled != this.activity.sourceBitmap) {
                scaled.recycle();
            }
        }

        return result;
    }
}
