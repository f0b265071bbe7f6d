/*
 * Draws and edits a crop region over a view. cropRect holds the region in source coordinates,
 * matrix maps it to view pixels (displayRect), and bounds limits where it may go. initialize must
 * run before drawing or touch handling, because it sets matrix, bounds, aspect ratio, paints and
 * drawables; initializeFixed then reuses that state. A touch is first classified by getHandleAt
 * into an edge bit mask. moveOrResize turns view-pixel drags into translate or resize calls, which
 * clamp cropRect into bounds, refresh displayRect and invalidate the view so draw repaints it.
 */
package com.fenvidor.media.gifmaker.gifedit.view;

import android.graphics.Color;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.fenvidor.media.gifmaker.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CropOverlay {
	public RectF cropRect;
	public Matrix matrix;
	/**
	 * In Grow mode draw adds resize handles; setMode changes it and triggers a redraw.
	 */
	protected DragMode mode = DragMode.None;
	/**
	 * Width divided by height of cropRect; when fixedAspect is set, resize and the minimum height
	 * are derived from it.
	 */
	protected float aspectRatio;
	/**
	 * cropRect mapped through matrix and rounded to whole view pixels; recomputed after each
	 * change to the crop.
	 */
	protected Rect displayRect;
	/**
	 * Limits in cropRect coordinates that translate and resize keep the crop inside.
	 */
	protected RectF bounds;
	/**
	 * Percentage of half the shorter crop side used as the corner radius; 0 gives square corners,
	 * and a circle ignores it.
	 */
	public float cornerRadius = 0;
	protected boolean fixedAspect = false;
	protected boolean hidden;
	protected boolean enabled;
	protected boolean active = true;
	protected boolean circle = false;
	protected final Paint shadePaint = new Paint();
	protected final Paint fadePaint = new Paint();
	protected final Paint borderPaint = new Paint();

	protected Bitmap bitmap = null;
	/**
	 * Border color for the active overlay; setBitmap switches it between two fixed values.
	 */
	protected int highlightColor = -30208;

	protected View view;

	public CropOverlay(View view) {
		this.view = view;
	}

	private Drawable widthHandle;
	private Drawable heightHandle;
	private Drawable autoCropIndicator;

	protected void loadDrawables() {
		Resources rsr = view.getResources();
		this.widthHandle = rsr.getDrawable(R.drawable.camera_crop_width);
		this.heightHandle = rsr.getDrawable(R.drawable.camera_crop_height);
		this.autoCropIndicator = rsr.getDrawable(R.drawable.indicator_autocrop);
	}

	/**
	 * True only when both flags are set; draw treats active-but-disabled as a separate case that
	 * outlines the area in white.
	 */
	public boolean isActive() {
		return this.enabled & this.active;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	/**
	 * A non-null bitmap is drawn instead of the shade and changes the border color; null restores
	 * the default color.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.highlightColor = bitmap == null ? -30208 : -1112874;
		this.bitmap = bitmap;
	}
	public Bitmap getBitmap(){
		return this.bitmap  ;
		
	}
	public void draw(Canvas canvas) {
		if (this.hidden) {
			return;
		}
		Path path = new Path();
		// Disabled but active gives only a white outline; if active is false too, nothing is
		// drawn.
		if (!isActive()) {
			if (this.active) {
				this.borderPaint.setColor(Color.WHITE);
				canvas.drawRect(this.displayRect, this.borderPaint);
			}
		} else {
			// The save/restore pair keeps the clip below from affecting the border and handles
			// drawn afterwards.
			canvas.save();

			Rect viewDrawingRect = new Rect();
			this.view.getDrawingRect(viewDrawingRect);

			// The circle takes the display width as its diameter and is centered in displayRect.
			if (this.circle) {
				float width = this.displayRect.width();
				float height = this.displayRect.height();
				path.addCircle(this.displayRect.left + width / 2.0F,
						height / 2.0F + this.displayRect.top,
						width / 2.0F, Path.Direction.CW);

				this.borderPaint.setColor(this.highlightColor);
			} else if (this.cornerRadius > 0.0F) {
				// The radius is a percentage of half the shorter cropRect side: 50 on a 200 by 100
				// crop gives 50 * 50 / 100 = 25.
				float radius = this.cornerRadius * Math.min(this.cropRect.width() / 2.0F, this.cropRect.height() / 2.0F) / 100.0F;
				path.addRoundRect(new RectF(this.displayRect), radius, radius, Path.Direction.CW);
				this.borderPaint.setColor(this.highlightColor);
			} else {
				path.addRect(new RectF(this.displayRect), Path.Direction.CW);

				this.borderPaint.setColor(this.highlightColor);
			}
			// Clipping out the crop shape lets the fill below shade everything except the
			// selection.
			try {
				canvas.clipPath(path, Region.Op.DIFFERENCE);
			} catch (UnsupportedOperationException ex) {
				// Hardware canvases may not support clipPath; switch the view to a software layer and retry
				int layerType;
				// The software layer constant and setLayerType are looked up by reflection, and
				// only on API 11 or later; any failure is ignored, and the fill then covers the
				// selection too.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					try {
						Field LayerTypeField = this.view
								.getClass()
								.getField("LAYER_TYPE_SOFTWARE");
						layerType = LayerTypeField.getInt(this);
						Method mSetLayerTypeMethod = this.view
								.getClass()
								.getMethod(
										"setLayerType",
										new Class[] { Integer.TYPE,
												Paint.class });
						mSetLayerTypeMethod.invoke(this.view,
								new Object[] { Integer.valueOf(layerType),
										null });
						canvas.clipPath(path, Region.Op.DIFFERENCE);
					} catch (Throwable e) {
					}
				}
			}
			// Without a bitmap the whole view rectangle is shaded; with one, the bitmap is drawn
			// through the same matrix as the crop.
			if (this.bitmap == null) {
				canvas.drawRect(viewDrawingRect, isActive() ? this.shadePaint
						: this.fadePaint);
			} else
				canvas.drawBitmap(this.bitmap, this.matrix, null);

			canvas.restore();
			// The border is stroked after restore so the clip does not cut away the half of the
			// stroke inside the shape.
			canvas.drawPath(path, this.borderPaint);

			if (this.mode == DragMode.Grow) {
				if (this.circle) {
					// The indicator sits on the circle at 45 degrees toward the upper right: for
					// width 200, 100 * cos(45°) rounds to 71, so it is centered 71 pixels right of
					// and above the circle center.
					int stroke = this.autoCropIndicator.getIntrinsicWidth();
					int stroke2 = this.autoCropIndicator.getIntrinsicHeight();

					double mradius = this.displayRect.width() / 2.0;
					int radius = (int) Math.round(mradius
							* Math.cos(Math.PI / 4.0D));

					int pointX = this.displayRect.left
							+ this.displayRect.width() / 2 + radius - stroke
							/ 2;
					int pointY = this.displayRect.top
							+ this.displayRect.height() / 2 - radius - stroke2
							/ 2;

					this.autoCropIndicator.setBounds(pointX, pointY, pointX
							+ this.autoCropIndicator.getIntrinsicWidth(),
							pointY + this.autoCropIndicator.getIntrinsicHeight());
					this.autoCropIndicator.draw(canvas);
				} else {
					// Each edge gets a handle centered on its midpoint, after the edges are
					// shifted by a few pixels.
					int left = this.displayRect.left + 1;
					int right = this.displayRect.right + 1;
					int top = this.displayRect.top + 4;
					int bottom = this.displayRect.bottom + 3;

					int w = this.widthHandle.getIntrinsicWidth() / 2;
					int h = this.widthHandle.getIntrinsicHeight() / 2;
					int hh = this.heightHandle.getIntrinsicHeight() / 2;
					int hw = this.heightHandle.getIntrinsicWidth() / 2;
					int xMiddle = this.displayRect.left
							+ (this.displayRect.right - this.displayRect.left)
							/ 2;
					int yMiddle = this.displayRect.top
							+ (this.displayRect.bottom - this.displayRect.top)
							/ 2;

					this.widthHandle.setBounds(left - w, yMiddle - h, left + w,
							yMiddle + h);
					this.widthHandle.draw(canvas);

					this.widthHandle.setBounds(right - w, yMiddle - h, right
							+ w, yMiddle + h);
					this.widthHandle.draw(canvas);

					this.heightHandle.setBounds(xMiddle - hw, top - hh,
							xMiddle + hw, top + hh);
					this.heightHandle.draw(canvas);

					this.heightHandle.setBounds(xMiddle - hw, bottom - hh,
							xMiddle + hw, bottom + hh);
					this.heightHandle.draw(canvas);
				}
			}
		}
	}

	public void setMode(DragMode mode) {
		// Redraws only when the mode actually changes.
		if (mode != this.mode) {
			this.mode = mode;
			this.view.invalidate();
		}
	}

	/**
	 * Returns a bit mask: 2 left, 4 right, 8 top, 16 bottom, 32 inside, and 1 when nothing is hit.
	 * An edge counts within 20 view pixels.
	 */
	public int getHandleAt(float x, float y) {
		Rect rect = computeDisplayRect();

		if (this.circle) {
			float cx = x - rect.centerX();
			float cy = y - rect.centerY();

			// With center (100, 100) and radius 50, a touch at (100, 45) is 55 from the center
			// (delta 5) and mostly vertical above it, so it returns 8.
			int length = (int) Math.sqrt(cx * cx + cy * cy);
			int delta = Math.abs(length - this.displayRect.width() / 2);

			if (delta <= 20.0F) {
				if (Math.abs(cy) > Math.abs(cx)) {
					if (cy < 0.0F)
						return 8;
					return 16;
				}

				if (cx < 0.0F) {
					return 2;
				}
				return 4;
			}

			if (length < this.displayRect.width() / 2)
				return 32;
			return 1;
		}

		boolean verticalCheck = (y >= rect.top - 20.0F)
				&& (y < rect.bottom + 20.0F);
		boolean horizCheck = (x >= rect.left - 20.0F)
				&& (x < rect.right + 20.0F);

		// Starts at 1 so that a corner combines bits, e.g. near the top-left corner 1 | 3 | 8 =
		// 11; OR-ing 3 adds only bit 2 because bit 1 is already set.
		int retval = 1;

		if ((Math.abs(rect.left - x) < 20.0F) && verticalCheck) {
			retval |= 3;
		}

		if ((Math.abs(rect.right - x) < 20.0F) && verticalCheck) {
			retval |= 4;
		}

		if ((Math.abs(rect.top - y) < 20.0F) && horizCheck) {
			retval |= 8;
		}

		if ((Math.abs(rect.bottom - y) < 20.0F) && horizCheck) {
			retval |= 16;
		}

		// Only a touch that hit no edge and lies inside the rectangle becomes a move.
		if ((retval == 1) && (rect.contains((int) x, (int) y))) {
			retval = 32;
		}

		return retval;
	}

	/**
	 * Edge 1 ignores the drag, 32 moves the crop, and any other mask resizes along the axes whose
	 * bits are set. View-pixel deltas are scaled into cropRect units by the crop-to-display size
	 * ratio.
	 */
	protected void moveOrResize(int edge, float dx, float dy) {
		Rect original = computeDisplayRect();
		if (edge == 1) {
			return;
		}
		if (edge == 32) {
			float dxRatio = this.cropRect.width() / original.width();
			float dyRatio = this.cropRect.height() / original.height();
			translate(dxRatio * dx, dyRatio * dy);
		} else {
			if ((edge & 0x18) == 0) {
				dy = 0.0F;
			}
			if ((edge & 0x6) == 0) {
				dx = 0.0F;
			}

			// Outward drags on the left or top are negative, so their sign is flipped: on a
			// 200-unit crop shown 100 pixels wide, a left-edge dx of -10 becomes 20, and resize
			// widens each side by 20.
			float x_direction = (edge & 0x2) != 0 ? -1 : 1;
			float y_direction = (edge & 0x8) != 0 ? -1 : 1;

			resize(x_direction
					* dx
					* (this.cropRect.width() / original.width()),
					y_direction
							* dy
							* (this.cropRect.height() / original.height()));
		}
	}

	protected void translate(float dx, float dy) {
		Rect unified = new Rect(this.displayRect);

		this.cropRect.offset(dx, dy);
		// Clamps in two passes: first pushes right or down if past the left or top bound, then
		// left or up if past the right or bottom one.
		this.cropRect.offset(Math.max(0.0F, this.bounds.left - this.cropRect.left), Math.max(0.0F, this.bounds.top - this.cropRect.top));

		this.cropRect.offset(Math.min(0.0F, this.bounds.right - this.cropRect.right), Math.min(0.0F, this.bounds.bottom - this.cropRect.bottom));

		this.displayRect = computeDisplayRect();

		unified.union(this.displayRect);
		// Only the union of the old and new display areas is redrawn, widened by 10 pixels so the
		// border stroked outside the edge is covered.
		unified.inset(-10, -10);

		this.view.invalidate(unified);
	}

	/**
	 * dx and dy grow each side, so the width changes by 2 * dx. With a fixed aspect one follows
	 * from the other: ratio 2 and dx 10 give dy 5.
	 */
	protected void resize(float dx, float dy) {
		if (this.fixedAspect) {
			if (dx != 0.0F)
				dy = dx / this.aspectRatio;
			else if (dy != 0.0F) {
				dx = dy * this.aspectRatio;
			}
		}

		RectF r = new RectF(this.cropRect);

		// Growth is capped so the size does not exceed bounds, and a fixed aspect is kept.
		if ((dx > 0.0F) && (r.width() + 2.0F * dx > this.bounds.width())) {
			dx = (this.bounds.width() - r.width()) / 2.0F;

			if (this.fixedAspect)
				dy = dx / this.aspectRatio;
		}
		if ((dy > 0.0F) && (r.height() + 2.0F * dy > this.bounds.height())) {
			dy = (this.bounds.height() - r.height()) / 2.0F;

			if (this.fixedAspect) {
				dx = dy * this.aspectRatio;
			}
		}
		r.inset(-dx, -dy);

		// Shrinking stops at 25 units wide, or 25 / aspectRatio high when the aspect is fixed, and
		// expands about the center.
		float widthCap = 25.0F;

		if (r.width() < widthCap) {
			r.inset(-(widthCap - r.width()) / 2.0F, 0.0F);
		}

		float heightCap = this.fixedAspect ? widthCap / this.aspectRatio
				: widthCap;
		if (r.height() < heightCap) {
			r.inset(0.0F, -(heightCap - r.height()) / 2.0F);
		}

		// A rectangle that passes bounds is shifted back inside, not shrunk.
		if (r.left < this.bounds.left) {
			r.offset(this.bounds.left - r.left, 0.0F);
		} else if (r.right > this.bounds.right) {
			r.offset(-(r.right - this.bounds.right), 0.0F);
		}
		if (r.top < this.bounds.top) {
			r.offset(0.0F, this.bounds.top - r.top);
		} else if (r.bottom > this.bounds.bottom) {
			r.offset(0.0F, -(r.bottom - this.bounds.bottom));
		}

		this.cropRect.set(r);
		this.displayRect = computeDisplayRect();
		this.view.invalidate();
	}

	/**
	 * Casts truncate toward zero instead of rounding, unlike computeDisplayRect.
	 */
	public Rect getCropRect() {
		return new Rect((int) this.cropRect.left, (int) this.cropRect.top,
				(int) this.cropRect.right, (int) this.cropRect.bottom);
	}

	protected Rect computeDisplayRect() {
		RectF r = new RectF(this.cropRect.left, this.cropRect.top,
				this.cropRect.right, this.cropRect.bottom);
		this.matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top),
				Math.round(r.right), Math.round(r.bottom));
	}

	public void updateDisplayRect() {
		this.displayRect = computeDisplayRect();
	}

	/**
	 * cropRect is kept by reference, so translate and resize change the caller's RectF, while
	 * matrix is copied. A circle forces a fixed aspect.
	 */
	public void initialize(Matrix matrix, Rect rect, RectF cropRect,
                           float cornerRadius, boolean circle, boolean fixAspect) {
		if (circle)
			fixAspect = true;
		this.matrix = new Matrix(matrix);
		this.cropRect = cropRect;
		this.bounds = new RectF(rect);
		this.fixedAspect = fixAspect;
		this.circle = circle;
		this.cornerRadius = cornerRadius;
		this.aspectRatio = (this.cropRect.width() / this.cropRect.height());
		this.displayRect = computeDisplayRect();

		this.shadePaint.setARGB(150, 30, 30, 30);
		this.fadePaint.setARGB(200, 50, 50, 50);
		this.borderPaint.setStrokeWidth(3.0F);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setAntiAlias(true);
		this.mode = DragMode.None;

		loadDrawables();
	}

	/**
	 * Needs initialize first. Replaces the crop with a w by h rectangle around the same center:
	 * from (0, 0, 200, 100) with w = h = 100 the offset is (50, 0), which gives (50, 0, 150, 100).
	 */
	public void initializeFixed(float w, float h, float cornerRadius,
                                boolean circle, boolean fixAspect) {
		fixAspect = circle ? true : fixAspect;

		this.fixedAspect = fixAspect;
		this.circle = circle;
		this.cornerRadius = cornerRadius;

		this.cropRect.offset((this.cropRect.width() - w) / 2.0F,
				(this.cropRect.height() - h) / 2.0F);

		this.cropRect.set(this.cropRect.left, this.cropRect.top,
				this.cropRect.left + w, this.cropRect.top + h);
		this.aspectRatio = (w / h);
		this.displayRect = computeDisplayRect();
	}
}
