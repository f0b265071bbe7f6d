package com.fenvidor.media.gifmaker.util.uri;

import android.content.Context;

public class DensityUtil {

    private static float getDensityScale(Context context) {
        // This uses xdpi against a 160 dpi baseline. At 320 xdpi, 10 dp becomes 20 px.
        return context.getResources().getDisplayMetrics().xdpi / 160.0f;
    }

    public static int dpToPx(Context context, int dPValue) {
        return Math.round(getDensityScale(context) * dPValue);
    }
}
