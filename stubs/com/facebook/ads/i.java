// Stand-in for the Facebook Audience Network SDK's NativeAd (obfuscated com.facebook.ads.i),
// which can't be had here: a(listener) = setAdListener, b() = loadAd, w() = destroy. No ad server
// is reachable from this host, so a load ends in the listener's error call, posted like a real
// answer.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i implements a_2 {
    private final Context context;
    private final String placementId;
    private c listener;
    private boolean destroyed = false;

    public i(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.a(i.this, new b(1000, "Network Error"));
                }
            }
        });
    }

    public void w() {
        destroyed = true;
        listener = null;
    }
}
