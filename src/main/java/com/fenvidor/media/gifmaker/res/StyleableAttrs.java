package com.fenvidor.media.gifmaker.res;

import com.fenvidor.media.gifmaker.R;

/**
 * Styleable attribute arrays for the autofit views, taken from R.styleable.
 */
public class StyleableAttrs {
    public static final int[] AutofitTextView = R.styleable.AutofitTextView;
}
