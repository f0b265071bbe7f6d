// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads.AdListener),
// which can't be had here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
