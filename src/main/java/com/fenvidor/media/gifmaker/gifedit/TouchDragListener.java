/*
 * Drags the selected decoration view together with its three companion controls. On touch down it
 * records, for each of the four views, the gap between the raw touch point and the view's
 * translation. On each move it sets every translation to the touch point minus its gap, so all
 * four keep their places relative to each other. On up or cancel it copies the item view's
 * translation, scale, rotation and text size into the item model. Touches on any view other than
 * the fragment's current item view are not consumed.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.MotionEvent;
import android.view.View;

import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

class TouchDragListener implements View.OnTouchListener {
    /**
     * The second, third and fourth gaps belong to directorView, removalView and editView; offsetX
     * and offsetY hold the gap for the item view itself.
     */
    float fourthOffsetX;
    float fourthOffsetY;
    float offsetX;
    float offsetY;
    /**
     * Set to true on touch down and to false on the first move after it.
     */
    boolean pressed;
    float secondOffsetX;
    float secondOffsetY;
    float thirdOffsetX;
    float thirdOffsetY;
    final SelectionOverlayUpdater editor;

    TouchDragListener(SelectionOverlayUpdater updater) {
        editor = updater;
        offsetX = 0.0F;
        offsetY = 0.0F;
        pressed = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = true;
        // Only the fragment's current item view is dragged; returning false leaves touches on
        // other views to their own handlers.
        if (!v.equals(editor.fragment.currentItemView)) {
            flag = false;
            return flag;
        } else {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getActionMasked()) {
                // Action 0 is ACTION_DOWN. For example, a touch at raw x 300 on a view translated
                // by 100 stores a gap of 200; moving to 350 later sets the translation to 150.
                case 0:
                    // The int casts drop the fractional part of each gap.
                    offsetX = (int) ((float) x - editor.fragment.currentItemView.getTranslationX());
                    offsetY = (int) ((float) y - editor.fragment.currentItemView.getTranslationY());
                    secondOffsetX = (int) ((float) x - editor.fragment.directorView.getTranslationX());
                    secondOffsetY = (int) ((float) y - editor.fragment.directorView.getTranslationY());
                    thirdOffsetX = (int) ((float) x - editor.fragment.removalView.getTranslationX());
                    thirdOffsetY = (int) ((float) y - editor.fragment.removalView.getTranslationY());
                    fourthOffsetX = (int) ((float) x - editor.fragment.editView.getTranslationX());
                    fourthOffsetY = (int) ((float) y - editor.fragment.editView.getTranslationY());
                    pressed = true;
                    // the down event is not consumed here
                    flag = false;
                    break;

                // Action 2 is ACTION_MOVE; all four views move by the same amount because each gap
                // was taken at the same touch down.
                case 2:
                    editor.fragment.currentItemView.setTranslationX((float) x - offsetX);
                    editor.fragment.currentItemView.setTranslationY((float) y - offsetY);
                    editor.fragment.directorView.setTranslationX((float) x - secondOffsetX);
                    editor.fragment.directorView.setTranslationY((float) y - secondOffsetY);
                    editor.fragment.removalView.setTranslationX((float) x - thirdOffsetX);
                    editor.fragment.removalView.setTranslationY((float) y - thirdOffsetY);
                    editor.fragment.editView.setTranslationX((float) x - fourthOffsetX);
                    editor.fragment.editView.setTranslationY((float) y - fourthOffsetY);
                    pressed = false;
                    break;

                // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL, and both store the final state
                // on the item model.
                case 1:
                case 3:
                    float dx = Math.abs((float) x - offsetX);
                    float dy = Math.abs((float) y - offsetY);

                    // The view's final placement is copied to the model; text size is read only
                    // when the view is an AutofitTextView.
                    if (editor.fragment.currentItem != null) {
                        if (editor.fragment.currentItemView instanceof AutofitTextView) {
                            ((AutofitTextView) editor.fragment.currentItemView).setFocusableInTouchMode(false);
                            editor.fragment.currentItem.textSize = ((AutofitTextView) editor.fragment.currentItemView).getTextSize();
                        }
                        editor.fragment.currentItem.tx = editor.fragment.currentItemView.getTranslationX();
                        editor.fragment.currentItem.ty = editor.fragment.currentItemView.getTranslationY();
                        // Only the X scale is stored as textScale, so the model keeps no separate
                        // Y scale.
                        editor.fragment.currentItem.textScale = editor.fragment.currentItemView.getScaleX();
                        editor.fragment.currentItem.rotation = editor.fragment.currentItemView.getRotation();
                    }
                    flag = true;
                    break;

                default:
                    flag = true;
                    break;
            }

            return flag;
        }
    }
}
