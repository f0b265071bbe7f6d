package com.fenvidor.media.gifmaker.util.uri;

import android.content.Context;

public class DensityUtil {

    private static float getDensityScale(Context context) {
        // This uses the display's logical density. At density 2.0, 10 dp becomes 20 px.
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dPValue) {
        return Math.round(getDensityScale(context) * dPValue);
    }
}
