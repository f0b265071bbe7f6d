package com.fenvidor.media.gifmaker.download;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.util.NetworkUtil;
import com.fenvidor.media.gifmaker.util.SuccessCallback;
import com.fenvidor.media.gifmaker.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Fetches an add-on pack (a zip), unzips it into its folder and hands the folder to the callback
 * on the main thread; null when the download fails. The packs are served by the server that the
 * "server_url" setting names (R.string.server_url by default): only the path of the pack's URL is
 * kept.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * A sticker pack, or a frame-icon pack when its name starts with "gifcon".
     */
    public static void download(Activity activity, String url, SuccessCallback cb) {
        String name = NetworkUtil.extractFileName(url);
        String folder = name.startsWith("gifcon") ? GifApp.getGifconDir() : GifApp.getStickersDir();
        download(activity, url, folder, cb);
    }

    /**
     * A filter pack.
     */
    public static void downloadFile(Activity activity, String url, SuccessCallback cb) {
        download(activity, url, GifApp.getFiltersDir(), cb);
    }

    public static void download(final Activity activity, String url, final String folder, final SuccessCallback cb) {
        final File zipFile = new File(activity.getCacheDir(), NetworkUtil.extractFileName(url));
        final DownloadManager manager = new DownloadManager();
        DownloadRequest request = new DownloadRequest(resolveUrl(activity, url), zipFile);
        request.setDownloadListener(new DownloadListener() {
            @Override
            public void onComplete(int downloadId) {
                String result = null;
                try {
                    ZipUtil.unzip(new FileInputStream(zipFile), folder);
                    result = folder;
                } catch (IOException e) {
                    Log.e(TAG, "unzip failed", e);
                }
                zipFile.delete();
                deliver(activity, manager, cb, result);
            }

            @Override
            public void onProgress(int downloadId, long downloadedBytes, long totalBytes, int progress) {
            }

            @Override
            public void onError(int downloadId, int errorCode, String errorMessage) {
                Log.e(TAG, "download failed " + errorCode + " " + errorMessage);
                zipFile.delete();
                deliver(activity, manager, cb, null);
            }
        });
        manager.enqueue(request);
        manager.start();
    }

    private static void deliver(Activity activity, final DownloadManager manager, final SuccessCallback cb, final String folder) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.release();
                if (cb != null) {
                    cb.onSuccess(folder);
                }
            }
        });
    }

    public static String getServerUrl(Context context) {
        String server = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_url", context.getString(R.string.server_url));
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * The pack's path (and query) on the configured server.
     */
    static String resolveUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        return getServerUrl(context) + path + query;
    }
}
