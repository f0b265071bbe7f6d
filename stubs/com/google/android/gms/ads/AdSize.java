// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads.AdSize), which
// can't be had here. SMART_BANNER is full width (-1) by an automatic height (-2).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
