package com.fenvidor.media.gifmaker.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static int dpToPx(Context context,int dp){
        return java.lang.Math.round(dp * getDensityScale(context));
    }

    private static float getDensityScale(Context context){
        // This is physical horizontal dpi over 160: with xdpi 320, 10 dp gives 20 px.
        return context.getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT;
    }
}
