// Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms.ads.MobileAds),
// which can't be had here: it only remembers the application id it was given.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
