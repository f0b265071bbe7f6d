/*
 * Drag states for the crop overlay; Grow makes it draw resize handles.
 */
package com.fenvidor.media.gifmaker.gifedit.view;

public enum DragMode {
	None, Move, Grow;
}
