/*
 * A TextView whose text size is managed by an AutofitHelper; it can also paint a white rectangle
 * around the text and, when enabled, an outlined copy of the text. readAttributes creates the
 * helper and reads stroke_width and stroke_color from the app namespace. The overridden line-count
 * and text-size setters forward to the helper so it works with the current limits. onLayout
 * records the view bounds that onDraw uses for the rectangle.
 */
package com.fenvidor.media.gifmaker.common.view.autofix;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

public class AutofitTextView extends TextView implements AutofitHelper.OnTextSizeChangeListener {

  private AutofitHelper autofitHelper;

  protected final Paint outlinePaint = new Paint();

  protected Rect textBounds;

  private boolean backgroundEnabled = true;
  private boolean strokeEnabled = false;

  private int strokeColor = Color.WHITE;
  /**
   * Stroke width as a percentage of the text size; onDraw multiplies it by getTextSize() / 100.
   */
  private int strokeWidth = 10;

  public AutofitTextView(Context context) {
    this(context, null);
  }

  public AutofitTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs, defStyle, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    readAttributes(context, attrs, defStyleAttr);
  }

  private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
    if(attrs != null) {
      // Missing attributes keep the current field values. A missing or unparsable stroke_color
      // makes parseColor throw, and the empty catch keeps the color white.
      strokeWidth = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "stroke_width", strokeWidth);
      String strColor = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "stroke_color");
      try {
        strokeColor = Color.parseColor(strColor);
      } catch (Exception e) { }
    }
    // Registering this view as a listener routes the helper's size changes to onSizeChanged.
    autofitHelper = AutofitHelper.create(this, attrs, defStyle)
            .addOnTextSizeChangeListener(this);

    // outlinePaint is a one-pixel anti-aliased stroke, so the rectangle onDraw draws with it is a
    // white frame rather than a filled area.
    outlinePaint.setStrokeWidth(1);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setAntiAlias(true);
  }

  @Override
  public void onSizeChanged(float textSize, float oldTextSize) {
    Log.i("AutofitTextview", "test AutofitTextview  textSize "+textSize+" oldTextSize  "+oldTextSize);
  }

  public AutofitHelper getAutofitHelper() {
    return autofitHelper;
  }

  public float getMaxTextSize() {
    return autofitHelper.getMaxTextSize();
  }

  public float getMinTextSize() {
    return autofitHelper.getMinTextSize();
  }

  public float getPrecision() {
    return autofitHelper.getPrecision();
  }

  public int getStrokeColor() {
    return strokeColor;
  }

  public int getStrokeWidth() {
    return strokeWidth;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (backgroundEnabled) {
      // If the background is enabled, draw a rect as the background
      outlinePaint.setColor(Color.WHITE);
      canvas.drawRect(textBounds, outlinePaint);
    }

    if (strokeEnabled) {
      Paint textPaint = getPaint();
      Log.i("", " onDraw strokePaint "+textPaint);
      int textColor = getCurrentTextColor();

      textPaint.setStyle(Paint.Style.STROKE);
      textPaint.setStrokeJoin(Paint.Join.ROUND);
      textPaint.setStrokeMiter(10);
      textPaint.setAntiAlias(true);
      // Example: a 40 px text size with strokeWidth 10 gives a 40 * 10 / 100 = 4 px stroke. The
      // float text size keeps the product from being truncated.
      textPaint.setStrokeWidth(getTextSize() * strokeWidth/100);

      Log.i("",  " onDraw textSize  strokeWidth "+textPaint.getStrokeWidth()+" strokeColor "+strokeColor);

      // The stroke pass draws all of the text in strokeColor. The original color is restored
      // before the final super.onDraw below.
      setTextColor(strokeColor);
      super.onDraw(canvas);

      setTextColor(textColor);
    }

    super.onDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Rebuilt on every layout, in view-local coordinates, so the frame follows the current size.
    textBounds = new Rect(0, 0, getWidth(), getHeight());
  }

  @Override
  public void setLines(int lines) {
    super.setLines(lines);

    // The helper is still null while the TextView superclass constructor runs, because
    // readAttributes assigns it only afterwards. The null checks here, in setMaxLines and in
    // setTextSize cover setter calls made during that phase.
    if (autofitHelper != null)
      autofitHelper.setMaxLines(lines);
  }

  @Override
  public void setMaxLines(int maxLines) {
    super.setMaxLines(maxLines);

    if (autofitHelper != null)
      autofitHelper.setMaxLines(maxLines);
  }

  public void setMaxTextSize(float size) {
    autofitHelper.setMaxTextSize(size);
  }

  public void setMinTextSize(int size) {
    // Takes the size in scaled pixels, unlike AutofitLayout, which passes pixels.
    autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, size);
  }

  public void setOutLine(boolean enable) {
    this.backgroundEnabled = enable;
  }

  public void setPrecision(float precision) {
    autofitHelper.setPrecision(precision);
  }

  public void setSizeToFit(boolean sizeToFit) {
    autofitHelper.setEnabled(sizeToFit);
  }

  public void setStrokeColor(int color) {
    strokeColor = color;
    invalidate();
  }

  public void setStrokeWidth(int width) {
    strokeWidth = width;
    invalidate();
  }

  @Override
  public void setTextSize(int unit, float size) {
    super.setTextSize(unit, size);

    if (autofitHelper != null)
      autofitHelper.setOriginalTextSize(unit, size);
  }
}
