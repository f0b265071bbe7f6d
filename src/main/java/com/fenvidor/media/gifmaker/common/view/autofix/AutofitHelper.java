/*
 * Shrinks a TextView's text size so the text fits the view's inner width within a line limit,
 * staying at or below a maximum and at or above a minimum. While enabled, text and layout changes
 * call adjustTextSize, which runs the static autofit. autofit measures with a private TextPaint
 * copied from the view, and binary-searches for a smaller size only when the text overflows at the
 * maximum. Listeners are told of each real size change, and disabling restores the recorded
 * original size. Setters convert units to pixels and refit only when a value changes.
 */
package com.fenvidor.media.gifmaker.common.view.autofix;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

import java.util.ArrayList;

public class AutofitHelper {

    private TextView textView;
    /**
     * Ceiling in pixels for the search; set from the view's text size at construction.
     */
    private float maxTextSize;
    private float minTextSize;
    private float originalTextSize;  // Eredeti betűméret
    /**
     * The search stops once its bounds are less than this many pixels apart.
     */
    private float precision;
    private boolean enabled;  //engedélyezi az  auto fit funkciót
    /**
     * A value of 1 means fitting by width alone. A value that isn't positive, or is
     * Integer.MAX_VALUE, turns fitting off.
     */
    private int maxLines;
    private boolean adjusting; // igaz értéke esetén autofit funkció lefut
    /**
     * Scratch paint reused for every measurement, so the view's own paint is never resized while
     * searching.
     */
    private TextPaint textPaint;
    private ArrayList<OnTextSizeChangeListener> listeners;

    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    public interface OnTextSizeChangeListener {
        
        void onSizeChanged(float originaltextSize, float newTextSize);
    }

    /**
     * Recursive bisection over [lowerBound, upperBound] that returns a size in pixels. It tries
     * the midpoint and counts wrapped lines with a StaticLayout; with maxLines 1 the count stays
     * 1, so width alone decides. Too many lines moves the search to the lower half and too few to
     * the upper half. At exactly maxLines, the widest line is compared with the available width.
     * For example, bounds 0 and 40 try 20; if that wraps too much, the next try is 10 within [0,
     * 20].
     */
    private static float binarySearchTextSize(CharSequence text, TextPaint textPaint, float availableWidthPixels, int maxLines, float lowerBound, float upperBound, float precision, DisplayMetrics displayMetrics) {
        float searchRange = (lowerBound + upperBound) / 2;

        // Applying COMPLEX_UNIT_PX leaves the value unchanged, so the paint gets the midpoint in
        // pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, searchRange, displayMetrics));

        StaticLayout staticLayout = null;
        int textWidthOnTextView = 1;
        float textWidth = 0;

        if (maxLines != 1) {
            staticLayout = new StaticLayout(text, textPaint, (int) availableWidthPixels, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            textWidthOnTextView = staticLayout.getLineCount();
        }


        // Too many lines narrows the range only while it is at least precision wide. Otherwise the
        // else branch below returns lowerBound.
        if (textWidthOnTextView > maxLines && (upperBound - lowerBound) >= precision) {
          
            lowerBound = binarySearchTextSize(text, textPaint, availableWidthPixels, maxLines, lowerBound, searchRange, precision, displayMetrics);
        } else if (textWidthOnTextView < maxLines) {
           
            lowerBound = binarySearchTextSize(text, textPaint, availableWidthPixels, maxLines, searchRange, upperBound, precision, displayMetrics);
        } else {
      
            if (maxLines == 1) {
                textWidth = textPaint.measureText(text, 0, text.length());
            } else {
                // widest line of the layout
                for (int i = 0; i < textWidthOnTextView; i++) {
                    if (staticLayout.getLineWidth(i) > textWidth) {
                        textWidth = staticLayout.getLineWidth(i);
                    }
                }
            }

            // Once the bounds are closer than precision, lowerBound is returned. It is the last
            // midpoint that fitted, or the starting bound.
            if ((upperBound - lowerBound) < precision) {
                // close enough: keep the lower bound
            } else if (textWidth > availableWidthPixels) {
              
                lowerBound = binarySearchTextSize(text, textPaint, availableWidthPixels, maxLines, lowerBound, searchRange, precision, displayMetrics);
            } else if (textWidth < availableWidthPixels) {
             

                lowerBound = binarySearchTextSize(text, textPaint, availableWidthPixels, maxLines, searchRange, upperBound, precision, displayMetrics);


            } else {
              
                // An exact width match ends the search at the midpoint.
                lowerBound = searchRange;
            }
        }

        return lowerBound;
    }


    /**
     * Also leaves textSize set on textPaint, which autofit relies on no further.
     */
    private static int countLines(CharSequence charSequence, TextPaint textPaint, float textSize, float availableWidthPixels, DisplayMetrics displayMetrics) {
        textPaint.setTextSize(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));

        StaticLayout layout = new StaticLayout(charSequence, textPaint, (int) availableWidthPixels, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        int toReturn = layout.getLineCount();

        return toReturn;
    }


    public static AutofitHelper create(TextView textView) {
        return create(textView, null, 0);
    }

    public static AutofitHelper create(TextView textView, AttributeSet attrs, int defStyle) {
        AutofitHelper helper = new AutofitHelper(textView);

        boolean sizeToFit = true;

        if (attrs != null) {
            Context context = textView.getContext();
            // The constructor's defaults are kept for any attribute the XML leaves out.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();

            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.AutofitTextView, defStyle, 0);
            // attribute indices: 0 = minTextSize, 1 = precision, 2 = sizeToFit
            sizeToFit = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
            precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);
            ta.recycle();

            // The minimum is already in pixels, so it is passed with COMPLEX_UNIT_PX.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }

        // A new helper starts disabled, so passing true attaches the listeners and fits once,
        // while passing false changes nothing.
        helper.setEnabled(sizeToFit);

        return helper;
    }

    private void notifyTextSizeChanged(float originaltextSize, float newTextSize) {
        if (listeners != null) {
            for (OnTextSizeChangeListener listener : listeners) {
                listener.onSizeChanged(originaltextSize, newTextSize);
            }
        }
    }


    private static void autofit(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
      
        // With -1 from getInitialMaxLines, or with no line limit, the size is left as it is.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }

        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // A width that isn't measured yet, or is used up by padding, leaves no room. A later
        // layout change calls adjustTextSize again while enabled.
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();

        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            // Measuring uses the text as displayed after the view's transformation, not the raw
            // text.
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources res = Resources.getSystem();
        DisplayMetrics displayMetrics;

        float originaltextSize = maxTextSize;

        if (context != null) {
            res = context.getResources();
        }
        displayMetrics = res.getDisplayMetrics();

        // Copying the view's paint makes measurements use its typeface and style; only the size is
        // then changed.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(originaltextSize);

        // The search runs only when the text overflows at the maximum; otherwise the maximum is
        // applied. For a single line the unwrapped width is checked first, and the wrapped line
        // count is checked in every case.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || countLines(text, textPaint, originaltextSize, targetWidth, displayMetrics) > maxLines) {
            originaltextSize = binarySearchTextSize(text, textPaint, targetWidth, maxLines, 0, originaltextSize, precision, displayMetrics);
        }

        // The minimum wins even if the text still overflows at that size.
        if (originaltextSize < minTextSize) {
            originaltextSize = minTextSize;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originaltextSize);
    }

    private static int getInitialMaxLines(TextView textView) {
        int maxLines = -1;

        TransformationMethod method = textView.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getMaxLines exists only from Jelly Bean on, hence the version check.
            maxLines = textView.getMaxLines();
        }

        return maxLines;
    }

    private void adjustTextSize() {
        float startSize = textView.getTextSize();

        // While this is set, setOriginalTextSize ignores calls, so a size applied by autofit is
        // never recorded as the size to restore.
        adjusting = true;

        autofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);

        adjusting = false;

        float newTextSize = textView.getTextSize();
        if (newTextSize != startSize) {
            notifyTextSizeChanged(startSize, newTextSize);
        }
    }

    private void setMaxTextSizePx(float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;

            adjustTextSize();
        }
    }

    private void setMinTextSizePx(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;

            adjustTextSize();
        }
    }

    private void setOriginalTextSizePx(float originalTextSize) {
        if (this.originalTextSize != originalTextSize) {

            this.originalTextSize = originalTextSize;
        }
    }


    private AutofitHelper(TextView textView) {
        float scaledDensity = textView.getContext().getResources().getDisplayMetrics().scaledDensity;

        float originaltextSize = textView.getTextSize();
        this.textView = textView;
        this.textPaint = new TextPaint();
        setOriginalTextSizePx(originaltextSize);

        this.maxLines = getInitialMaxLines(textView);

        // 8 scaled pixels converted to pixels; with scaledDensity 2, the minimum is 16 px.
        this.minTextSize = 8 * scaledDensity;


        // The starting text size is the ceiling, so fitting only ever shrinks text below it.
        this.maxTextSize = this.originalTextSize;
       

        this.precision = 0.5f;
    }


    public float getPrecision() {
        return precision;
    }


    public AutofitHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;

            adjustTextSize();
        }

        return this;
    }


    /**
     * Changing the limit refits at once, even while the helper is disabled.
     */
    public AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;

            adjustTextSize();
        }

        return this;
    }


    public AutofitHelper setMaxTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources res = Resources.getSystem();

        DisplayMetrics displayMetrics;

        if (context != null) {
            res = context.getResources();
        }

        displayMetrics = res.getDisplayMetrics();

        // The size is converted to pixels before it is compared with the current value.
        setMaxTextSizePx(TypedValue.applyDimension(unit, size, displayMetrics));

        return this;
    }


    public float getMaxTextSize() {
        return maxTextSize;
    }


    /**
     * The default unit is scaled pixels; for example, 20 becomes 40 px at scaledDensity 2.
     */
    public AutofitHelper setMaxTextSize(float size) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }


    public AutofitHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources res = Resources.getSystem();

        DisplayMetrics displayMetrics;

        if (context != null) {
            res = context.getResources();
        }

        displayMetrics = res.getDisplayMetrics();

        setMinTextSizePx(TypedValue.applyDimension(unit, size, displayMetrics));

        return this;
    }


    public float getMinTextSize() {
        return minTextSize;
    }


    public AutofitHelper setMinTextSize(float size) {
        return setMinTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Records the size to restore when fitting is disabled; this does not refit.
     */
    public void setOriginalTextSize(int unit, float size) {
        if (!adjusting) {
            Context context = textView.getContext();
            Resources res = Resources.getSystem();

            DisplayMetrics displayMetrics;

            if (context != null) {
                res = context.getResources();
            }

            displayMetrics = res.getDisplayMetrics();

            setOriginalTextSizePx(TypedValue.applyDimension(unit, size, displayMetrics));
        }
    }


    public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }

        // Duplicates aren't filtered, so a listener added twice is called twice.
        this.listeners.add(listener);

        return this;
    }

  
    public AutofitHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);

                adjustTextSize();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);

                // Disabling discards the fitted size and puts back the recorded original.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            adjustTextSize();
        }
    }

    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
           
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit triggers a refit.
            adjustTextSize();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nem használt funkció.
        }
    }
}
