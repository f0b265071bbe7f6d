/*
 * Applies face detection results on the handler's thread. It adds one crop overlay per detected
 * face, or a default overlay when none was found, and turns on cropping only when more than one
 * face was found.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

class FaceDetectionResultRunnable implements Runnable {
    final FaceDetectionTask task;

    FaceDetectionResultRunnable(FaceDetectionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.cropping = (task.faceCount > 1);
        if (task.faceCount > 0) {
            for (int i = 0; i < task.faceCount; ++i)
                task.placeFace(task.faces[i]);
        } else {
            task.placeDefault();
        }
        this.task.activity.cropImage.invalidate();
        // A single overlay becomes the enabled selection; when there are several, none is selected
        // here.
        if (this.task.activity.cropImage.overlays.size() == 1) {
            this.task.activity.cropSelection = task.activity.cropImage.overlays.get(0);
            this.task.activity.cropSelection.setEnabled(true);
        }
        this.task.activity.drawOverlay();
    }
}
