/*
 * Drags a corner handle to scale and rotate the editor's target view about its translation point.
 * Touch down records the start offsets, moves reposition the handles and set scale and rotation,
 * and up or cancel copy the final translation, scale, rotation and text size into the editor's
 * current item. Returning true keeps the gesture's later events coming to this listener.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.MotionEvent;
import android.view.View;

import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

class ImageTouchListener implements View.OnTouchListener {
    /**
     * boxDistanceToPreviousMove and boxDistanceToMove hold the target's X and Y translation at
     * touch down; boxAngleOfTouch and touchOffsetY hold the finger's X and Y offset from the
     * handle.
     */
    float boxDistanceToPreviousMove;
    float boxDistanceToMove;
    float boxAngleOfTouch;
    float touchOffsetY;
    final SelectionOverlayUpdater updater;

    ImageTouchListener(SelectionOverlayUpdater updater) {
        this.updater = updater;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            // Case 0 is ACTION_DOWN, 1 is UP, 2 is MOVE and 3 is CANCEL.
            case 0:
                this.boxDistanceToPreviousMove = this.updater.editor.targetView.getTranslationX();
                this.boxDistanceToMove = this.updater.editor.targetView.getTranslationY();
                this.boxAngleOfTouch = (float) ((int) (((float) X) - this.updater.editor.handleView.getTranslationX()));
                this.touchOffsetY = (float) ((int) (((float) Y) - this.updater.editor.handleView.getTranslationY()));
                break;
            case 1:
            case 3:
                if (this.updater.editor.currentItem != null) {
                    // Text views stop taking focus in touch mode, and their current text size is
                    // saved with the item.
                    if (this.updater.editor.targetView instanceof AutofitTextView) {
                        this.updater.editor.targetView.setFocusableInTouchMode(false);
                        this.updater.editor.currentItem.textSize = ((AutofitTextView) this.updater.editor.targetView).getTextSize();
                    }
                    this.updater.editor.currentItem.tx = this.updater.editor.targetView.getTranslationX();
                    this.updater.editor.currentItem.ty = this.updater.editor.targetView.getTranslationY();
                    this.updater.editor.currentItem.textScale = this.updater.editor.targetView.getScaleX();
                    this.updater.editor.currentItem.rotation = this.updater.editor.targetView.getRotation();
                }
                break;
            case 2:
                float textDistanceToMove = ((float) X) - this.boxAngleOfTouch;
                float textDistanceToPreviousMove = ((float) Y) - this.touchOffsetY;
                // The deltas are the handle's position relative to the target's translation at
                // touch down, which serves as the centre.
                float deltaX = textDistanceToMove - this.boxDistanceToPreviousMove;
                float deltaY = textDistanceToPreviousMove - this.boxDistanceToMove;
                this.updater.editor.handleView.setTranslationX(textDistanceToMove);
                this.updater.editor.handleView.setTranslationY(textDistanceToPreviousMove);
                // the other handles mirror and rotate the dragged one around the view's position
                this.updater.editor.oppositeHandle.setTranslationX(this.boxDistanceToPreviousMove - deltaX);
                this.updater.editor.oppositeHandle.setTranslationY(this.boxDistanceToMove - deltaY);
                this.updater.editor.sideHandle.setTranslationX(deltaY + this.boxDistanceToPreviousMove);
                this.updater.editor.sideHandle.setTranslationY(this.boxDistanceToMove - deltaX);
                // Scale is the handle's distance from that centre over halfDiagonal: a delta of
                // 60,80 is 100 away, and a halfDiagonal of 50 gives 2.
                float scale = ((float) Math.sqrt((double) ((deltaX * deltaX) + (deltaY * deltaY)))) / this.updater.halfDiagonal;
                float rotationDegree = (float) Math.toDegrees(Math.atan2((double) deltaY, (double) deltaX));
                this.updater.editor.targetView.setScaleX(scale);
                this.updater.editor.targetView.setScaleY(scale);
                // rotation snaps to steps of 10 degrees
                this.updater.editor.targetView.setRotation(((float) (((int) (rotationDegree - this.updater.diagonalAngle)) / 10)) * 10.0f);
                break;
            default:
                break;
        }
        return true;
    }
}
