/*
 * Horizontal seek bar with three thumbs (min, current, max) whose positions are kept as doubles
 * from 0 to 1 and mapped linearly onto an absolute range of T. A touch-down picks the nearest
 * thumb, each move sets that thumb's position from the touch x, and release or cancel reports
 * values to the listener. Drawing dims the parts outside min..max and places the thumb bitmaps at
 * the pixel positions of the stored fractions. NumberType turns computed doubles back into the
 * boxed type of the range bounds.
 */
package com.fenvidor.media.gifmaker.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenvidor.media.gifmaker.R;

public class RangeSeekBar<T extends Number> extends ImageView {
	
	private final Paint paint = new Paint();
	/**
	 * Both bitmaps are decoded at construction, and all thumb sizes below come from the normal
	 * bitmap.
	 */
	private final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_normal);
	private final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(),R.drawable.seek_pressed);
	private final float thumbWidth = thumbNormal.getWidth();
	private final float halfThumbWidth = 0.5f * thumbWidth;
	private final float halfThumbHeight = 0.5f * thumbNormal.getHeight();
	private final float padding = 0.3f * halfThumbHeight;
	/**
	 * With xOffset at zero, the 0 to 1 scale spans the full view width.
	 */
	private final float xOffset = 0.0f;

	/**
	 * The setters keep normalizedMin at or below normalizedMax; the current thumb is held only to
	 * 0..1, not between min and max.
	 */
	private double normalizedMin = 0;
	private double normalizedCurr = 0d;
	private double normalizedMax = 1d;

	private Thumb pressedThumb = null;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;
	private boolean touched = false;
	private NumberType numberType = NumberType.INTEGER;
	/**
	 * Until absolute values are set, both bounds are 0, so the range is zero and every selected
	 * value converts to 0 of the default INTEGER type.
	 */
	private double minDouble = 0d;
	private double maxDouble = 0d;
	private T minValue = null;
	private T maxValue = null;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RangeSeekBar(T minValue, T maxValue, Context context)
			throws IllegalArgumentException {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		// A null bound throws NullPointerException here, and an unsupported Number subclass makes
		// fromNumber throw IllegalArgumentException.
		this.minDouble = minValue.doubleValue();
		this.maxDouble = maxValue.doubleValue();
		this.numberType = NumberType.fromNumber(minValue);
	}

	/**
	 * Returns -1 for the min thumb, 1 for the max thumb, and 0 for the current thumb or none.
	 */
	public int getPressedThumb() {
		return Thumb.MIN.equals(pressedThumb) ? -1 : (Thumb.MAX
				.equals(pressedThumb) ? 1 : 0);
	}

	/**
	 * The normalized positions are not recomputed, so selected values scale with the new range: a
	 * min at 0.5 reads 50 on 0..100 and 100 after a change to 0..200.
	 */
	public void setAbsoluteValues(T minValue, T maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minDouble = minValue.doubleValue();
		this.maxDouble = maxValue.doubleValue();
		this.numberType = NumberType.fromNumber(minValue);
	}

	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}

	public T getAbsoluteMinValue() {
		return minValue;
	}

	public T getAbsoluteMaxValue() {
		return maxValue;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMin);
	}

	public void setSelectedMinValue(T value) {
		// A zero-width range cannot be divided by, so the min goes to the left end; otherwise, for
		// a range of 10..30, the value 20 becomes (20 - 10) / 20 = 0.5, and the setter clamps
		// anything outside.
		if (0d == (maxDouble - minDouble)) {
			setNormalizedMinValue(0d);
		} else {
			setNormalizedMinValue(valueToNormalized(value));
		}
	}

	public void setSelectedCurrValue(T value) {
		if (0d == (maxDouble - minDouble)) {
			setNormalizedCurrValue(0d);
		} else {
			setNormalizedCurrValue(valueToNormalized(value));
		}
	}

	public T getSelectedCurrValue() {
		return normalizedToValue(normalizedCurr);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMax);
	}

	public void setSelectedMaxValue(T value) {
		// With a zero-width range, the max goes to the right end.
		if (0d == (maxDouble - minDouble)) {
			setNormalizedMaxValue(1d);
		} else {
			setNormalizedMaxValue(valueToNormalized(value));
		}
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is null when the touch is far from every thumb; moves then change nothing, and
			// release reports three placeholders.
			pressedThumb = getThumbAt(ev.getX());
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				// A thumb that did not move is reported as the value at normalized -1, one range
				// width below the minimum: on 0..100 that is -100.
				Number min = normalizedToValue(-1d);
				Number curr = normalizedToValue(-1d);
				Number max = normalizedToValue(-1d);
				if (Thumb.CURR.equals(pressedThumb)) {
					setNormalizedCurrValue(pixelToNormalized(ev.getX()));
					curr = getSelectedCurrValue();
				} else if (Thumb.MIN.equals(pressedThumb)){
					setNormalizedMinValue(pixelToNormalized(ev.getX()));
					min = getSelectedMinValue();
				} else if (Thumb.MAX.equals(pressedThumb)){
					setNormalizedMaxValue(pixelToNormalized(ev.getX()));
					max = getSelectedMaxValue();
				}
				// Listeners hear about drags only when notifyWhileDragging is set; release below
				// always notifies.
				if (notifyWhileDragging && listener != null) {
					listener.onValuesChanged((T)min, (T)curr,(T) max);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release reports the last position of the thumb taken on touch-down, with the other
			// two as placeholders; pressedThumb is not cleared here.
			Number min = normalizedToValue(-1d);
			Number curr = normalizedToValue(-1d);
			Number max = normalizedToValue(-1d);
			if (Thumb.CURR.equals(pressedThumb)) {
				curr = getSelectedCurrValue();
			} else if (Thumb.MIN.equals(pressedThumb)){
				min = getSelectedMinValue();
			} else if (Thumb.MAX.equals(pressedThumb)){
				max = getSelectedMaxValue();
			}
			invalidate();
			if (listener != null) {
				listener.onValuesChanged((T)min, (T)curr,(T) max);
			}
			break;
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width falls back to 200 px only when the parent leaves it unspecified. Height is the
		// thumb bitmap's height, capped by any size the parent gives.
		int width = 200;
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = thumbNormal.getHeight();
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dims the span left of the min thumb and, reusing the rectangle, the span right of the
		// max thumb, in black at alpha 200.
		RectF rf = new RectF(0, 0, normalizedToPixel(normalizedMin), getHeight());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(200, 0, 0, 0));
		canvas.drawRect(rf, paint);
		rf.left = normalizedToPixel(normalizedMax);
		rf.right = getWidth() - xOffset;
		canvas.drawRect(rf, paint);
		// Outside the pressed state, only the current thumb is drawn, using the pressed bitmap.
		// This draw also sets pressedThumb to CURR, so a move that follows drags the current
		// thumb.
		if(!isPressed()){
			pressedThumb = Thumb.CURR;
			drawThumb(normalizedToPixel(normalizedCurr),true,canvas);
			return;
		}
		drawThumb(normalizedToPixel(normalizedCurr), Thumb.CURR.equals(pressedThumb), canvas);
		drawThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);
		drawThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		// Only min and max are saved, so the current thumb's position is not restored.
		bundle.putDouble("MIN", normalizedMin);
		bundle.putDouble("MAX", normalizedMax);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcel) {
		// The cast holds only for the Bundle written by onSaveInstanceState.
		Bundle bundle = (Bundle) parcel;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		normalizedMin = bundle.getDouble("MIN");
		normalizedMax = bundle.getDouble("MAX");
	}

	private void drawThumb(float xPos, boolean pressed, Canvas canvas) {
		// Centers the bitmap horizontally on xPos and vertically in the view.
		canvas.drawBitmap(pressed ? thumbPressed : thumbNormal, xPos- halfThumbWidth, 0.5f * getHeight() - halfThumbHeight,null);
	}

	private Thumb getThumbAt(float xPos) {
		Thumb result = null;
		// The current thumb is tested first and wins whenever it is within reach, even if min or
		// max is also near.
		if(isNearValue(xPos, normalizedCurr)){
			result = Thumb.CURR;
		}else{
			boolean minThumbPressed = isNearValue(xPos, normalizedMin);
			boolean maxThumbPressed = isNearValue(xPos, normalizedMax);
			if (minThumbPressed && maxThumbPressed) {
				// When both are near, a touch in the right half takes MIN and one in the left half
				// takes MAX: on a 400 px view, x = 300 gives 0.75 > 0.5, so MIN.
				result = (xPos / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
			} else if (minThumbPressed) {
				result = Thumb.MIN;
			} else if (maxThumbPressed) {
				result = Thumb.MAX;
			}
		}
		return result;
	}

	private boolean isNearValue(float screenPos, double value) {
		// The hit zone reaches twice the thumb width on each side: for a 20 px thumb, within 40
		// px.
		return Math.abs(screenPos - normalizedToPixel(value)) <= thumbWidth * 2;
	}

	private void setNormalizedMinValue(double value) {

		// Clamps to no more than the max thumb, then into 0..1.
		normalizedMin =   Math.max(0, Math.min(1, Math.min(value, normalizedMax)));
		invalidate();
	}

	private void setNormalizedCurrValue(double value) {
		normalizedCurr = Math.max(0, Math.min(1, value));
		invalidate();
	}

	private void setNormalizedMaxValue(double value) {
		normalizedMax = Math.max(0, Math.min(1, Math.max(value, normalizedMin)));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Linear interpolation: on 0..100, normalized 0.25 gives 25.
		final double value = minDouble + normalized * (maxDouble - minDouble);
		// toNumber narrows by casting, so for INTEGER 25.9 becomes 25.
		return (T) numberType.toNumber(value);
	}
	
	private double valueToNormalized(T value) {
		// A zero-width range maps every value to 0 instead of dividing by zero.
		if (0d != maxDouble - minDouble) {
			return (value.doubleValue() - minDouble) / (maxDouble - minDouble);
		} else {
			return 0d;
		}
	}

	private float normalizedToPixel(double normalized) {
		// On a 400 px view, 0.5 maps to x = 200.
		return (float) (xOffset + normalized * (getWidth() - 2 * xOffset));
	}

	private double pixelToNormalized(float xPos) {
		int width = getWidth();
		// Before layout the width is 0, and this returns 0 instead of dividing by zero.
		if (width <= 2 * xOffset) {
			return 0d;
			
		}else{
			double result = (xPos - xOffset) / (width - 2 * xOffset);
			// Clamped, so dragging past either edge pins the thumb at that end.
			return Math.min(1d, Math.max(0d, result));
		}
	}
	

	/** The three thumbs. */
	public enum Thumb {
		MIN, CURR, MAX
	}

	/**
	 * Called when a thumb moves; a thumb that did not move is reported as the value of
	 * normalized -1.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onValuesChanged(T minValue, T currValue, T maxValue);
	}

	/** The boxed number type of the values, so a computed double goes back to T. */
	public enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE;

		/**
		 * A null value fails every instanceof test and then throws NullPointerException at
		 * getClass.
		 */
		public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
			if (value instanceof Long) return LONG;
			if (value instanceof Double) return DOUBLE;
			if (value instanceof Integer) return INTEGER;
			if (value instanceof Float) return FLOAT;
			if (value instanceof Short) return SHORT;
			if (value instanceof Byte) return BYTE;
			throw new IllegalArgumentException("unsupported value type " + value.getClass().getName());
		}

		/**
		 * Casts truncate toward zero, and for SHORT and BYTE they wrap values outside the type's
		 * range. DOUBLE falls through to the default and returns the value as is.
		 */
		public Number toNumber(double value) {
			switch (this) {
			case LONG:
				return (long) value;
			case INTEGER:
				return (int) value;
			case FLOAT:
				return (float) value;
			case SHORT:
				return (short) value;
			case BYTE:
				return (byte) value;
			default:
				return value;
			}
		}
	}
}
