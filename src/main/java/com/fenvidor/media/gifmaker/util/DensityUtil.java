package com.fenvidor.media.gifmaker.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static int dpToPx(Context context,int dp){
        return java.lang.Math.round(dp * getDensityScale(context));
    }

    private static float getDensityScale(Context context){
        // This is the logical density dpi over 160: with densityDpi 320, 10 dp gives 20 px.
        return (float) context.getResources().getDisplayMetrics().densityDpi/ DisplayMetrics.DENSITY_DEFAULT;
    }
}
