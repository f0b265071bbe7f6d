/*
 * Shows a zoomable, pannable image with a list of crop boxes drawn over it, which the user can
 * pick, move or resize by touch. Each box keeps its own copy of the image matrix; onLayout,
 * zoomToPoint and translateBy update that copy and the box's display rectangle so boxes follow the
 * image. Touch handling depends on the attached CropActionListener: without one, or while it is
 * busy, touches are ignored. In select mode a touch picks a box and lifting reports it; otherwise
 * a down touch on a box starts a move or resize that later moves feed as deltas. Once a box
 * settles, fitToBox zooms toward it and clampToBounds scrolls it back inside the layout area.
 */
package com.fenvidor.media.gifmaker.gifedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvidor.media.gifmaker.view.TouchBaseImageView;

import java.util.ArrayList;

/**
 * Crop ImageView
 */
@SuppressLint("NewApi")
public class CropImageView extends TouchBaseImageView {
	public ArrayList<CropOverlay> cropBoxes = new ArrayList<CropOverlay>();
	CropOverlay selectedBox = null;
	CropActionListener cropListener = null;

	/**
	 * Last touch point. It is reset after each move so moveOrResize receives per-event deltas, not
	 * totals since the down event.
	 */
	float touchStartX;
	float touchStartY;
	/**
	 * Handle code taken from getHandleAt at the down event and passed to moveOrResize for the
	 * whole drag.
	 */
	int activeHandle;
	/**
	 * Share of the view a fitted box should fill: 0.6 aims for 60% of the view's width or height,
	 * whichever limit is tighter.
	 */
	float zoomFactor = 0.6f;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCropActionListener(CropActionListener listener) {
		cropListener = listener;
	}

	/**
	 * Bounds from the last onLayout, used by clampToBounds as the area the box must stay inside.
	 */
	int layoutLeft;
	int layoutTop;
	int layoutRight;
	int layoutBottom;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutLeft = left;
		layoutTop = top;
		layoutRight = right;
		layoutBottom = bottom;
		// Boxes are resynced only once the current drawable has a bitmap; enabled boxes are also
		// refitted.
		if (currentDrawable.getBitmap() != null) {
			for (CropOverlay box : cropBoxes) {
				box.matrix.set(getImageMatrix());
				box.updateDisplayRect();
				if (box.enabled)
					fitToBox(box);
			}
		}
	}

	@Override
	protected void zoomToPoint(float scale, float x, float y) {
		super.zoomToPoint(scale, x, y);
		// A zoom changes the whole matrix, so each box copies it again instead of applying a
		// delta.
		for (CropOverlay box : cropBoxes) {
			box.matrix.set(getImageMatrix());
			box.updateDisplayRect();
		}
	}

	@Override
	protected void translateBy(float dx, float dy) {
		super.translateBy(dx, dy);
		// A pan only shifts the image, so the same offset is added to each box's own matrix.
		for (int i = 0; i < cropBoxes.size(); i++) {
			CropOverlay box = cropBoxes.get(i);
			box.matrix.postTranslate(dx, dy);
			box.updateDisplayRect();
		}
	}

	/**
	 * Disables every box, then enables the first box in list order that the touch does not miss,
	 * unless isActive already reports true. If no box is hit, all stay disabled.
	 */
	private void selectBoxAt(MotionEvent event) {
		for (int i = 0; i < cropBoxes.size(); i++) {
			CropOverlay box = cropBoxes.get(i);
			box.setEnabled(false);
			box.updateDisplayRect();
		}

		for (int i = 0; i < cropBoxes.size(); i++) {
			CropOverlay box = cropBoxes.get(i);
			// handle code 1: the touch missed this box
			if (box.getHandleAt(event.getX(), event.getY()) == 1) {
				continue;
			}
			if (!box.isActive()) {
				box.setEnabled(true);
				box.updateDisplayRect();
			}
			break;
		}
		invalidate();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, or while it reports busy, the event is not consumed, so it can reach
		// other handlers.
		if (cropListener == null || cropListener.isBusy())
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (cropListener != null && cropListener.isSelectMode()) {
				selectBoxAt(event);
				break;
			}
			// Only the first box in list order whose handle test is not a miss receives the drag.
			for (int i = 0; i < cropBoxes.size(); i++) {
				CropOverlay box = cropBoxes.get(i);
				int handle = box.getHandleAt(event.getX(), event.getY());
				if (handle != 1) {
					activeHandle = handle;
					selectedBox = box;
					touchStartX = event.getX();
					touchStartY = event.getY();
					// handle code 32: inside the box, so it is moved
					if (handle == 32)
						selectedBox.setMode(DragMode.Move);
					else
						selectedBox.setMode(DragMode.Grow);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// In select mode, the first active box is reported, every other box is hidden and the
			// view fits to it. Returning here skips the recentering below.
			if (cropListener != null && cropListener.isSelectMode()) {
				for (int i = 0; i < cropBoxes.size(); i++) {
					CropOverlay box = cropBoxes.get(i);
					if (!box.isActive())
						continue;
					cropListener.onBoxSelected(box);
					for (int j = 0; j < cropBoxes.size(); j++) {
						if (j != i)
							cropBoxes.get(j).setHidden(true);
					}
					fitToBox(box);
					cropListener.setDragging(false);
					return true;
				}
			} else if (selectedBox != null) {
				fitToBox(selectedBox);
				selectedBox.setMode(DragMode.None);
			} else {
				if (hasOnClickListeners())
					performClick();
			}
			// Cleared so that later moves do nothing until a new down event picks a box.
			selectedBox = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (cropListener != null && cropListener.isSelectMode()) {
				selectBoxAt(event);
				break;
			}
			if (selectedBox != null) {
				// Applies the move since the previous event, stores the current point as the new
				// origin, then scrolls if the box went past the layout edges.
				selectedBox.moveOrResize(activeHandle, event.getX()
						- touchStartX, event.getY() - touchStartY);
				touchStartX = event.getX();
				touchStartY = event.getY();
				clampToBounds(selectedBox);
			}
			break;
		}

		// Recentering runs after the box logic: always on lift, and during moves only when the
		// scale is exactly 1.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			centerImage(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScale() == 1f) {
				centerImage(true, true);
			}
			break;
		}
		return true;
	}

	/**
	 * Scrolls by how far the display rectangle lies outside the layout bounds, with left and top
	 * taking precedence over right and bottom. A left edge of -20 against layoutLeft 0 gives dx
	 * 20; a right edge of 420 against layoutRight 400 gives rdx -20, which is used only when dx is
	 * 0.
	 */
	private void clampToBounds(CropOverlay box) {
		Rect r = box.displayRect;
		int dx = -Math.min(0, r.left - layoutLeft);
		int rdx = Math.min(0, layoutRight - r.right);
		int dy = -Math.min(0, r.top - layoutTop);
		int rdy = Math.min(0, layoutBottom - r.bottom);

		if (dx == 0)
			dx = rdx;
		if (dy == 0)
			dy = rdy;

		if (dx != 0 || dy != 0)
			scrollBy(dx, dy);
	}

	/**
	 * The target scale is the current scale times the smaller view-to-box ratio times zoomFactor,
	 * never below 1. For a 200x100 box in a 1000x800 view at scale 1 with factor 0.6, this is
	 * min(3.0, 4.8) = 3.0. The zoom is animated (animateZoom with 300) around the box centre
	 * mapped to screen coordinates, but only when the target differs from the current scale by
	 * more than 10% of the target. The box is clamped either way.
	 */
	private void fitToBox(CropOverlay box) {
		Rect r = box.displayRect;
		float xx = r.width();
		float yy = r.height();

		float intendedWidth = getWidth();
		float intendedHeight = getHeight();

		float scale = Math.max(1.0f, Math.min(intendedWidth / xx * zoomFactor,
				intendedHeight / yy * zoomFactor)
				* getScale());
		if (Math.abs(scale - getScale()) / scale > 0.1) {
			float[] center = { box.cropRect.centerX(), box.cropRect.centerY() };
			Matrix m = getImageMatrix();
			m.mapPoints(center);

			animateZoom(scale, center[0], center[1], 300F);
		}
		clampToBounds(box);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Boxes are painted after the image so they sit on top; the listener then draws its own
		// overlay.
		for (int i = 0; i < cropBoxes.size(); i++) {
			CropOverlay box = cropBoxes.get(i);
			box.draw(canvas);
		}
		if (cropListener != null) {
			cropListener.drawOverlay();
		}
	}

	public void addCropBox(CropOverlay box) {
		cropBoxes.add(box);
		invalidate();
	}

	public void setZoomFactor(float percentage) {
		zoomFactor = percentage;
	}
}
