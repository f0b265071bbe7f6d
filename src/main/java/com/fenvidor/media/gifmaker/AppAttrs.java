package com.fenvidor.media.gifmaker;

/**
 * Holders for the styleable attribute arrays under the names the views use. Each array is the
 * R.styleable one made from res/values/attrs.xml, so the indices the views read stay in order.
 */
public class AppAttrs {

    public static final class StyleableAttrs {
        public static final int[] StrokedTextAttrs = R.styleable.StrokedTextAttrs;
        public static final int[] AutofitTextView = R.styleable.AutofitTextView;
        public static final int[] GifMoviewView = R.styleable.GifMoviewView;
    }

    public static final class Styleable {
        public static final int[] GifMoviewView = R.styleable.GifMoviewView;
    }
}
