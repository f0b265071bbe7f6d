/*
 * Runs after face detection, through the fragment's handler: it records whether more than one face
 * was found, then adds a crop overlay per face, or one centred overlay when none was found, and
 * redraws. When exactly one overlay exists it becomes the focused current overlay, and for
 * mediaType 1 it gets frame 0 as its bitmap, before onCropReady is called.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;

class FaceDetectFinishTask implements Runnable {
    final FaceDetectTask task;

    FaceDetectFinishTask(FaceDetectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        boolean hasMul = false;
        FaceDetectTask faceDetectTask = this.task;
        if (this.task.nFaces > 1) {
            hasMul = true;
        }
        faceDetectTask.fragment.multipleFaces = hasMul;
        if (this.task.nFaces > 0) {
            for (int i = 0; i < this.task.nFaces; i++) {
                this.task.cropToFace(this.task.faces[i]);
            }
        } else {
            this.task.cropCenter();
        }
        this.task.fragment.imageView.invalidate();
        if (this.task.fragment.imageView.overlays.size() == 1) {
            this.task.fragment.currentOverlay = this.task.fragment.imageView.overlays.get(0);
            this.task.fragment.currentOverlay.setFocused(true);
            if (this.task.fragment.mediaType == 1) {
                Bitmap hBmp = this.task.fragment.frameSource.getFrame(0);
                this.task.fragment.currentOverlay.setBitmap(hBmp);
            }
        }
        this.task.fragment.onCropReady();
    }
}
