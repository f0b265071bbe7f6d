package com.fenvidor.media.gifmaker;

/**
 * Styleable attribute arrays for the views of view/ and gifedit/view, taken from R.styleable.
 */
public class StyleAttrs {
    public static final int[] CircleButton = R.styleable.CircleButton;
    public static final int[] GifMoviewView = R.styleable.GifMoviewView;
}
