// Stand-in for the Facebook Audience Network SDK's banner AdView (com.facebook.ads.AdView), which
// can't be had here. The code only declares a field of this type.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
