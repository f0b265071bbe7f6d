/*
 * Wraps each child TextView added to this FrameLayout in an AutofitHelper, configured from the
 * layout's own attributes. Those attributes are read once, in the constructors, from the
 * AutofitTextView styleable. addView builds the helper and stores it in a weak map keyed by the
 * child, and onViewRemoved drops the entry again.
 */
package com.fenvidor.media.gifmaker.common.view.autofix;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

import java.util.WeakHashMap;

public class AutofitLayout extends FrameLayout {

  private boolean sizeToFit;

  private float minTextSize;

  private float precision;

  private WeakHashMap<View, AutofitHelper> helpers = new WeakHashMap<View, AutofitHelper>();

  public AutofitLayout(Context context) {
    super(context);
    readAttributes(context, null, 0);
  }

  public AutofitLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs, 0);
  }

  public AutofitLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs, defStyle);
  }

  private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
    boolean sizeToFit = true;
    // The value -1 marks minTextSize and precision as unset. addView forwards only positive
    // values, so otherwise the helper keeps its own defaults.
    int minTextSize = -1;
    float precision = -1;
    if (attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(attrs,
              R.styleable.AutofitTextView, defStyle, 0);
      sizeToFit = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
      // The size is read in pixels, which is why addView passes it with COMPLEX_UNIT_PX.
      minTextSize = a.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, -1);
      precision = a.getFloat(R.styleable.AutofitTextView_precision, -1f);
      a.recycle();
    }

    this.sizeToFit = sizeToFit;
    this.minTextSize = minTextSize;
    this.precision = precision;
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    // Every child must be a TextView. Any other view makes this cast throw ClassCastException
    // after the child has already been added by super.addView.
    TextView textView = (TextView) child;

    final AutofitHelper helper = AutofitHelper.create(textView).setEnabled(sizeToFit);

    if (precision > 0f)
      helper.setPrecision(precision);

    if (minTextSize > 0f)
      helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);

    // Entries are cleared in onViewRemoved so removed views can be collected.
    helpers.put(textView, helper);
  }

  @Override
  public void onViewRemoved(View child) {
    super.onViewRemoved(child);
    helpers.remove(child);
  }
}
