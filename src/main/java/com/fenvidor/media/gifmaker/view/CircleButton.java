/*
 * An ImageView drawn as a filled circle inside a translucent ring, with its image on top. Pressing
 * swaps the fill to a lighter color and animates the ring outward by one stroke width, and
 * releasing animates it back. An ObjectAnimator drives the animationProgress property, whose
 * setter stores the offset and redraws.
 */
package com.fenvidor.media.gifmaker.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.fenvidor.media.gifmaker.R;

public class CircleButton extends ImageView {

    private int color = Color.BLACK;
    private int pressedColor;
    private Paint fillPaint;
    private Paint strokePaint;
    private int strokeWidth;
    private int radius, centerX, centerY;
    private int ringRadius;
    /**
     * Extra ring radius in pixels, animated between 0 and strokeWidth.
     */
    private float progress;
    private ObjectAnimator animator;

    public CircleButton(Context context) {
        super(context);
        initView(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (fillPaint != null) {
            fillPaint.setColor(pressed ? pressedColor : color);
        }
        if (pressed) {
            expandRing();
        } else {
            collapseRing();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first, then the fill, then the image, so each later layer paints over
        // the earlier one.
        canvas.drawCircle(centerX, centerY, ringRadius + progress, strokePaint);
        canvas.drawCircle(centerX, centerY, radius - strokeWidth, fillPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        radius = Math.min(w, h) / 2;
        // Example: a 48 x 48 px view with stroke 4 gives radius 24, fill radius 20 and ring radius
        // 18; at full progress the ring sits at 22, and its 4 px stroke reaches from 20 to 24, the
        // view's edge.
        ringRadius = radius - strokeWidth - strokeWidth / 2;
    }

    public float getAnimationProgress() {
        return progress;
    }

    public void setAnimationProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        pressedColor = lighten(color, 10);
        fillPaint.setColor(this.color);
        strokePaint.setColor(this.color);
        // Paint.setColor also sets alpha, so the alpha of 75 out of 255 must be applied after it.
        strokePaint.setAlpha(75);
        invalidate();
    }

    private void collapseRing() {
        // Release collapses from a full stroke width down to zero, whatever the current offset.
        animator.setFloatValues(strokeWidth, 0);
        animator.start();
    }

    private void expandRing() {
        // Press expands from the current offset, so a press during a collapse continues from where
        // the ring is.
        animator.setFloatValues(progress, strokeWidth);
        animator.start();
    }

    private void initView(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int color = Color.BLACK;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_circleColor, Color.BLACK);
            // The attribute, when present, replaces the 4 dp default, which applyDimension has
            // already converted to pixels.
            strokeWidth = (int) a.getDimension(R.styleable.CircleButton_circleStrokeWidth, strokeWidth);
            a.recycle();
        }
        // setColor uses both paints, so it must run after they are created.
        setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);
        int ANIM_TIME = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Both end values are set again by expandRing and collapseRing before each start.
        animator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        animator.setDuration(ANIM_TIME);
    }

    private int lighten(int color, int amount) {
        // Alpha is kept and each color channel is raised by amount, capped at 255: black becomes
        // (10, 10, 10), and a channel of 250 becomes 255.
        return Color.argb(
                Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }
}
