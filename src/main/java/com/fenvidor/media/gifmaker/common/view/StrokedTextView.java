/*
 * Draws a TextView's text with an outline by painting it twice per frame: first with the paint in
 * stroke style and the stroke color, then filled in the normal text color. The stroke color and
 * width come from the StrokedTextAttrs styleable or from the setters. The width always goes
 * through setStrokeWidth, which scales it before onDraw uses it. The stroking flag is shared
 * between onDraw and invalidate, so the color swaps made while drawing do not schedule further
 * redraws.
 */
package com.fenvidor.media.gifmaker.common.view;

import android.os.Build;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

public class StrokedTextView extends TextView {

    private int strokeColor;

    private float strokeWidth;

    private boolean stroking;

    public StrokedTextView(Context context) {
        this(context, null);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Only usable from API 21, where the four-argument TextView constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StrokedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Without attributes, the stroke defaults to the current text color and width 0, which keeps
     * onDraw on its single plain pass. In both branches setStrokeWidth then replaces the raw width
     * with the scaled one.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.StrokedTextAttrs);
            strokeColor = a.getColor(R.styleable.StrokedTextAttrs_strokeColor, getCurrentTextColor());
            strokeWidth = a.getFloat(R.styleable.StrokedTextAttrs_strokeWidth, 0f);
            a.recycle();
        } else {
            strokeColor = getCurrentTextColor();
            strokeWidth = 0f;
        }
        setStrokeWidth(strokeWidth);
    }

    protected static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (scale * dp + 0.5f);
    }

    @Override
    public void invalidate() {
        // Suppressed while onDraw swaps text colors for the stroke pass
        if (!stroking) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            stroking = true;

            Paint textPaint = getPaint();
            int textColor = getCurrentTextColor();

            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setAntiAlias(true);
            textPaint.setStrokeWidth(strokeWidth);

            setTextColor(strokeColor);
            super.onDraw(canvas);

            setTextColor(textColor);
            // Switching back to FILL makes the second pass paint the glyph bodies over the inside
            // of the stroke, so only the outer part of the outline stays visible.
            textPaint.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);

            stroking = false;
        } else {
            super.onDraw(canvas);
        }
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        // Example: with scaledDensity 3 and width 12, dpToPx gives (int)(36 + 0.5) = 36, so the
        // stored width is 36 / 36 = 1 px. A width of 0 stores 0 and turns the stroke pass off.
        strokeWidth = dpToPx(getContext(), width) / 36f;
        invalidate();
    }
}
