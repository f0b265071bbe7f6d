/*
 * Finds up to three faces in a downscaled copy of the fragment's source bitmap and builds crop
 * overlays from them. run does the detection and posts FaceDetectFinishTask to the fragment's
 * handler, which then calls cropToFace for each face or cropCenter. Both of those rely on m and on
 * the inverted bitmapScale that run leaves behind.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.fenvidor.media.gifmaker.gifedit.view.CropOverlay;

class FaceDetectTask implements Runnable {
    int nFaces;
    final GifCropFragment fragment;
    FaceDetector.Face[] faces;
    /**
     * The image matrix is captured at the start of run and handed to each overlay.
     */
    Matrix m;

    FaceDetectTask(GifCropFragment fragment) {
        this.fragment = fragment;
        this.faces = new FaceDetector.Face[3];
    }

    @Override
    public void run() {
        this.m = this.fragment.imageView.getImageMatrix();
        Bitmap bitmap = createScaledBitmap();
        // Inverting the scale makes later multiplications map detector coordinates back to source
        // pixels: a 1024 px source scales by 0.25, which becomes 4.0.
        this.fragment.bitmapScale = 1.0f / this.fragment.bitmapScale;
        if (bitmap != null && this.fragment.detectFaces) {
            // The detector needs an even width, so an odd last column is dropped.
            if ((bitmap.getWidth() & 1) != 0 && bitmap.getWidth() > 1) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
            }
            // nFaces is not set when there is no bitmap or detection is off, so the finish task
            // then goes to cropCenter.
            this.nFaces = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), this.faces.length).findFaces(bitmap, this.faces);
        }
        this.fragment.handler.post(new FaceDetectFinishTask(this));
    }

    // Downscales the source to at most 256 px wide in RGB_565, as the face detector needs
    private Bitmap createScaledBitmap() {
        if (this.fragment.sourceBitmap == null) {
            return null;
        }
        // Sources 256 px wide or narrower keep the fragment's existing bitmapScale.
        if (this.fragment.sourceBitmap.getWidth() > 256) {
            this.fragment.bitmapScale = ((float) 256) / ((float) this.fragment.sourceBitmap.getWidth());
        }
        Matrix matrix = new Matrix();
        matrix.setScale(this.fragment.bitmapScale, this.fragment.bitmapScale);
        return Bitmap.createBitmap(this.fragment.sourceBitmap, 0, 0, this.fragment.sourceBitmap.getWidth(), this.fragment.sourceBitmap.getHeight(), matrix, true).copy(Bitmap.Config.RGB_565, true);
    }

    final void cropToFace(FaceDetector.Face face) {
        boolean isGif = true;
        PointF midPoint = new PointF();
        // The crop half-size is twice the eye distance in source pixels, so the box starts about
        // four eye distances wide around the face midpoint.
        int size = ((int) (face.eyesDistance() * this.fragment.bitmapScale)) * 2;
        face.getMidPoint(midPoint);
        midPoint.x *= this.fragment.bitmapScale;
        midPoint.y *= this.fragment.bitmapScale;
        int cx = (int) midPoint.x;
        int cy = (int) midPoint.y;
        CropOverlay cropOverlay = new CropOverlay(this.fragment.imageView);
        int width = this.fragment.sourceBitmap.getWidth();
        int height2 = this.fragment.sourceBitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height2);
        RectF cropRect = new RectF((float) cx, (float) cy, (float) cx, (float) cy);
        cropRect.inset((float) (-size), (float) (-size));
        // Each overflowing edge shrinks the box equally on both sides, keeping it centred on the
        // face: cx 50 with size 80 gives left -30, and insetting by 30 yields 0 to 100.
        if (cropRect.left < 0.0f) {
            cropRect.inset(-cropRect.left, -cropRect.left);
        }
        if (cropRect.top < 0.0f) {
            cropRect.inset(-cropRect.top, -cropRect.top);
        }
        if (cropRect.right > ((float) imageRect.right)) {
            cropRect.inset(cropRect.right - ((float) imageRect.right), cropRect.right - ((float) imageRect.right));
        }
        if (cropRect.bottom > ((float) imageRect.bottom)) {
            cropRect.inset(cropRect.bottom - ((float) imageRect.bottom), cropRect.bottom - ((float) imageRect.bottom));
        }
        // The fitted box becomes the fragment's crop size, which cropCenter and the other handlers
        // read.
        this.fragment.cropWidth = (int) cropRect.width();
        this.fragment.cropHeight = (int) cropRect.height();
        boolean squareCrop = this.fragment.cropMode == 2;
        // The last flag passed to initialize is false only for aspectIndex 0, and squareCrop is
        // true only in crop mode 2.
        if (this.fragment.aspectIndex == 0) {
            isGif = false;
        }
        cropOverlay.initialize(this.m, imageRect, cropRect, this.fragment.radiusPercent, squareCrop, isGif);
        this.fragment.imageView.addOverlay(cropOverlay);
    }

    final void cropCenter() {
        boolean isGif = true;
        CropOverlay cropOverlay = new CropOverlay(this.fragment.imageView);
        int width = this.fragment.sourceBitmap.getWidth();
        int height2 = this.fragment.sourceBitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height2);
        RectF cropRect;
        // Without a previous overlay rectangle, a crop of cropWidth x cropHeight is centred: a 400
        // x 300 image with a 200 x 100 crop gives 100,100 to 300,200. Otherwise the previous
        // overlay's rectangle object itself is reused.
        if (this.fragment.currentOverlay == null || this.fragment.currentOverlay.cropRect == null) {
            int tx = (width - this.fragment.cropWidth) / 2;
            int ty = (height2 - this.fragment.cropHeight) / 2;
            cropRect = new RectF((float) tx, (float) ty, (float) (width - tx), (float) (height2 - ty));
        } else {
            cropRect = this.fragment.currentOverlay.cropRect;
        }
        boolean squareCrop = this.fragment.cropMode == 2;
        if (this.fragment.aspectIndex == 0) {
            isGif = false;
        }
        cropOverlay.initialize(this.m, imageRect, cropRect, this.fragment.radiusPercent, squareCrop, isGif);
        this.fragment.imageView.addOverlay(cropOverlay);
    }
}
