/*
 * Callbacks through which CropImageView asks whether to handle touches and select boxes, and
 * reports selection, dragging and overlay drawing.
 */
package com.fenvidor.media.gifmaker.gifedit.view;

/** 
 * Crop Action Listener
 */
public interface CropActionListener {
    public boolean isBusy();

    public boolean isSelectMode();

    public void drawOverlay();

    public void onBoxSelected(CropOverlay box);

    public void setDragging(boolean dragging);
}
