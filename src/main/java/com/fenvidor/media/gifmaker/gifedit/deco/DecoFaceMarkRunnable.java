/*
 * Applies the detection results on the handler: one overlay per found face, or one from
 * markWholeImage when none were found; cropping is set only for two or more faces.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

class DecoFaceMarkRunnable implements Runnable {
    final DecoFaceDetectRunnable detector;

    DecoFaceMarkRunnable(DecoFaceDetectRunnable detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        this.detector.activity.cropping = this.detector.faceCount > 1;
        if(this.detector.faceCount > 0) {
            for(int i = 0; i < this.detector.faceCount; ++i) {
                this.detector.markFace(this.detector.faces[i]);
            }
        } else {
            this.detector.markWholeImage();
        }

        this.detector.activity.cropView.invalidate();
        // A single box, from one face or the whole-image fallback, becomes the active cropRegion.
        if(this.detector.activity.cropView.cropBoxes.size() == 1) {
            this.detector.activity.cropRegion = this.detector.activity.cropView.cropBoxes.get(0);
            this.detector.activity.cropRegion.setEnabled(true);
        }

        this.detector.activity.drawOverlay();
    }
}
