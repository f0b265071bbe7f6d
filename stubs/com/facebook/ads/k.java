// Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes (obfuscated
// com.facebook.ads.k), which can't be had here: a = background colour, b = title colour,
// c = button colour.
package com.facebook.ads;

public class k {
    int backgroundColor = 0xFFFFFFFF;
    int titleColor = 0xFF000000;
    int buttonColor = 0xFF4267B2;

    public k a(int color) {
        backgroundColor = color;
        return this;
    }

    public k b(int color) {
        titleColor = color;
        return this;
    }

    public k c(int color) {
        buttonColor = color;
        return this;
    }
}
