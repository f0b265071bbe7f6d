/*
 * Finds up to three faces in the activity's decoration bitmap and turns them into crop overlays.
 * run shrinks the bitmap to at most 256 pixels wide in RGB_565, runs FaceDetector on it, inverts
 * zoomScale so that results map back to full size, and then posts FaceDetectionResultRunnable,
 * which calls placeFace for each face or placeDefault. zoomScale is shared with the activity and
 * inverted in place, so placeFace relies on run having set it first.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.fenvidor.media.gifmaker.gifedit.view.CropOverlay;

class FaceDetectionTask implements Runnable {

    final PhotoDecoMultiActivity activity;
    FaceDetector.Face[] faces;

    Matrix imageMatrix;
    int faceCount;

    FaceDetectionTask(PhotoDecoMultiActivity activity) {
        this.activity = activity;
        // The array length caps FaceDetector at three faces.
        this.faces = new FaceDetector.Face[3];
    }

    @Override
    public void run() {
        // Captured here and reused by both placement methods when they build overlays.
        imageMatrix = this.activity.cropImage.getImageMatrix();
        // Must come before the inversion below, because it sets zoomScale to the shrink factor.
        Bitmap bitmap = createScaledBitmap();
        // invert so detected coordinates map back to the full-size bitmap
        this.activity.zoomScale = (1.0F / this.activity.zoomScale);
        // A 1024-wide bitmap gives zoomScale 0.25, a 256-wide copy, then 4.0, so a face midpoint
        // at x 50 maps to x 200. faceCount keeps its previous value when the bitmap is null or
        // enabled is false.
        if ((bitmap != null) && (this.activity.enabled)) {
            this.faceCount = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), this.faces.length).findFaces(bitmap, this.faces);
        }
        // The scaled copy is recycled at once; only the activity's own decoration bitmap is kept.
        if ((bitmap != null) && (bitmap != this.activity.decoBitmap)) {
            bitmap.recycle();
        }
        // Overlay placement is posted to the handler, so it runs on that handler's thread.
        this.activity.handler.post(new FaceDetectionResultRunnable(this));
    }

    final void placeFace(FaceDetector.Face face) {
        PointF midPoint = new PointF();
        // Double the scaled eye distance. The inset below grows the point by this amount on each
        // side, so the square is four eye distances wide: 20 px at scale 4 gives 160 and a 320
        // square.
        int eyesDistance = (int) (face.eyesDistance() * this.activity.zoomScale) * 2;
        face.getMidPoint(midPoint);
        float scaledX = midPoint.x * this.activity.zoomScale;
        float scaledY = midPoint.y * this.activity.zoomScale;
        midPoint.x = scaledX;
        midPoint.y = scaledY;
        int i = (int) midPoint.x;
        int j = (int) midPoint.y;
        CropOverlay overlay = new CropOverlay(this.activity.cropImage);
        Rect bounds = new Rect(0, 0, this.activity.decoBitmap.getWidth(), this.activity.decoBitmap.getHeight());
        RectF faceRect = new RectF(i, j, i, j);
        faceRect.inset(-eyesDistance, -eyesDistance);
        // Each clamp insets both axes by the overflow, so the rect stays a square about the same
        // centre and shrinks instead of shifting. For example, centre (100,300) with a half-side
        // of 160 becomes (0,200)-(200,400).
        if (faceRect.left < 0.0F)
            faceRect.inset(-faceRect.left, -faceRect.left);
        if (faceRect.top < 0.0F)
            faceRect.inset(-faceRect.top, -faceRect.top);
        if (faceRect.right > bounds.right) {
            faceRect.inset(faceRect.right - bounds.right, faceRect.right - bounds.right);
        }
        if (faceRect.bottom > bounds.bottom) {
            faceRect.inset(faceRect.bottom - bounds.bottom, faceRect.bottom - bounds.bottom);
        }

        // With several faces, the last one placed sets the display size.
        this.activity.displayWidth = ((int) faceRect.width());
        this.activity.displayHeight = ((int) faceRect.height());

        overlay.initialize(this.imageMatrix, bounds, faceRect, 0.0F, false, true);
        this.activity.cropImage.addOverlay(overlay);
    }

    final void placeDefault() {
        CropOverlay overlay = new CropOverlay(this.activity.cropImage);
        int width = this.activity.decoBitmap.getWidth();
        int height = this.activity.decoBitmap.getHeight();
        Rect bounds = new Rect(0, 0, width, height);
        RectF rect;
        // An existing selection's rectangle is reused as the default.
        if ((this.activity.cropSelection != null) && (this.activity.cropSelection.cropRect != null)) {
            rect = this.activity.cropSelection.cropRect;
        } else {
            // Centres a displayWidth by displayHeight box: width 800 and displayWidth 300 give
            // left 250 and right 550.
            int i = (width - this.activity.displayWidth) / 2;
            int j = (height - this.activity.displayHeight) / 2;
            rect = new RectF(i, j, width - i, height - j);
        }
        overlay.initialize(this.imageMatrix, bounds, rect, 0.0F, false, (this.activity.aspectPos != 0));
        this.activity.cropImage.addOverlay(overlay);
    }

    private Bitmap createScaledBitmap() {
        if (this.activity.decoBitmap == null)
            return null;
        // Only bitmaps wider than 256 change zoomScale; narrower ones keep its current value.
        if (this.activity.decoBitmap.getWidth() > 256)
            this.activity.zoomScale = (256.0F / this.activity.decoBitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.setScale(this.activity.zoomScale, this.activity.zoomScale);
        Bitmap scaled = Bitmap.createBitmap(this.activity.decoBitmap, 0, 0, this.activity.decoBitmap.getWidth(), this.activity.decoBitmap.getHeight(), matrix, true);
        // FaceDetector requires RGB_565
        Bitmap copy = scaled.copy(Bitmap.Config.RGB_565, true);
        // The intermediate bitmap is freed once it is copied; run recycles the copy.
        scaled.recycle();
        return copy;
    }
}
