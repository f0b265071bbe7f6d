// Stand-in for the Facebook Audience Network SDK's NativeAdView (obfuscated
// com.facebook.ads.j), which can't be had here: a(...) = render, which builds a plain view of the
// type's height in the attributes' background colour.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class j {

    public enum a {
        HEIGHT_100(100), HEIGHT_120(120), HEIGHT_300(300), HEIGHT_400(400);

        private final int heightDp;

        a(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public static View a(Context context, i nativeAd, a type, k attributes) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(attributes.backgroundColor);
        int height = (int) (type.heightDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
