package com.fenvidor.media.gifmaker.util.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvidor.media.gifmaker.download.DownloadHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server for the latest version. The server answers GET /files/version.txt with
 * the version name on the first line and, optionally, the download page on the second.
 */
public class VersionChecker {
    private static final String TAG = "VersionChecker";

    private final Activity activity;

    public VersionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * The returned task checks once it is executed, then calls listener on the main thread.
     */
    public AsyncTask<Void, Void, VersionInfo> checkVersion(final VersionListener listener) {
        return new AsyncTask<Void, Void, VersionInfo>() {
            @Override
            protected VersionInfo doInBackground(Void... params) {
                return fetchVersion();
            }

            @Override
            protected void onPostExecute(VersionInfo info) {
                if (listener != null) {
                    listener.onVersionChecked(info);
                }
            }
        };
    }

    VersionInfo fetchVersion() {
        VersionInfo info = new VersionInfo();
        try {
            info.oldVersion = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(DownloadHelper.getServerUrl(activity) + "/files/version.txt");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                try {
                    String line = reader.readLine();
                    if (line != null && line.trim().length() > 0) {
                        info.newVersion = line.trim();
                    }
                    line = reader.readLine();
                    if (line != null && line.trim().length() > 0) {
                        info.downloadUrl = line.trim();
                    }
                } finally {
                    reader.close();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "version check failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return info;
    }

    public interface VersionListener {
        void onVersionChecked(VersionInfo info);
    }

    public class VersionInfo {
        String oldVersion;
        String newVersion;
        String downloadUrl;

        public String getOldVersion() {
            return oldVersion;
        }

        public String getNewVersion() {
            return newVersion;
        }

        /**
         * True when the server's version is higher than the installed one, compared number by
         * number ("1.10" is higher than "1.9").
         */
        public boolean isUpdateAvailable() {
            if (newVersion == null || oldVersion == null) {
                return false;
            }
            String[] newParts = newVersion.split("\\.");
            String[] oldParts = oldVersion.split("\\.");
            for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
                int n = i < newParts.length ? parse(newParts[i]) : 0;
                int o = i < oldParts.length ? parse(oldParts[i]) : 0;
                if (n != o) {
                    return n > o;
                }
            }
            return false;
        }

        private int parse(String part) {
            try {
                return Integer.parseInt(part.replaceAll("\\D.*", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void openDownloadPage() {
            String page = downloadUrl != null ? downloadUrl
                    : "market://details?id=" + activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
            activity.startActivity(intent);
        }
    }
}
