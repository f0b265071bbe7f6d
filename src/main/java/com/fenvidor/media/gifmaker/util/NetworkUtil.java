/*
 * Two static helpers: one reports whether any network is connected or connecting, false when the
 * connectivity service is missing; the other takes a file name from a URL and falls back to a
 * random UUID ending in .apk.
 */
package com.fenvidor.media.gifmaker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        boolean isOke = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED
                            || info[i].getState() == NetworkInfo.State.CONNECTING) {
                        isOke = true;
                        break;
                    }
                }
            }
        }
        return isOke;

    }

    /**
     * Takes the text after the last '/' before the first '?', or after the last '/' when '?' is
     * absent or within the first two characters. ".../app.apk?x=1" gives "app.apk", while
     * ".../dir/?v=2" leaves a blank name and gets a UUID.
     */
    public static String extractFileName(String mAppUrl) {
        int qMarkPos = mAppUrl.indexOf('?');
        String fileName;
        if (qMarkPos > 1) {
            fileName = mAppUrl.substring(mAppUrl.lastIndexOf('/', qMarkPos) + 1, qMarkPos);
        } else {
            fileName = mAppUrl.substring(mAppUrl.lastIndexOf('/') + 1);
        }
        if (fileName == null || "".equals(fileName.trim())) {
            fileName = UUID.randomUUID() + ".apk";
        }
        return fileName;
    }


}
