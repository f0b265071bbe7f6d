/*
 * Downloads a font file over HTTP or HTTPS on a background thread and reports where it was saved.
 * execute takes the family name and then the URL. onPreExecute shows the optional progress bar,
 * and doInBackground saves the bytes as <family>.ttf in a "font" folder on external storage.
 * onPostExecute hides the bar and passes the path, or null on any failure, to the optional
 * callback. An existing non-empty file is reused instead of being fetched again.
 */
package com.fenvidor.media.gifmaker.common.view;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.callback.SuccessCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FontDownloadTask extends AsyncTask<String, Integer, String> {

    private static String TAG = FontDownloadTask.class.getSimpleName();

    private File fontDir;

    private ProgressBar progressBar;

    private SuccessCallback<String> callback;

    private String fontFamily;

    private Map<String, String> extras = new HashMap<>();


    /**
     * Constructors
     *
     * @param progressBar to show progress of download
     */
    public FontDownloadTask(ProgressBar progressBar, SuccessCallback<String> callback) {

        this.progressBar = progressBar;
        this.callback = callback;
        this.fontDir = new File(Environment.getExternalStorageDirectory(), "font");
    }

    /**
     * Returns the file's absolute path, or null when the folder or file can't be created or the
     * URL scheme is neither http nor https. I/O failures propagate as IOException.
     */
    private String downloadFont(String fontFamily, String fontUrl, boolean forceDownload) throws IOException {
        if (fontDir != null && !fontDir.exists()) {
            if (fontDir.mkdirs()) {
                fontDir.setReadable(true, false);
                AppLogger.info(TAG, "Family path: " + fontDir.getAbsolutePath() + " Is dir: " + fontDir.isDirectory());
            } else {
                AppLogger.info(TAG, "Failed Creating new " + fontDir);
                return null;
            }
        }
        File fontFile = getFontFile(fontFamily);
        if (!fontFile.exists()) {
            if (fontFile.createNewFile()) {
                AppLogger.info(TAG, "Font path: " + fontFile.getAbsolutePath() + " file exist: " + fontFile.exists());
            } else {
                AppLogger.info(TAG, "Failed Creating new " + this.fontFamily + " | " + fontFamily);
                return null;
            }

            // A newly created file is empty, so it must be filled even when the caller didn't
            // force the download.
            forceDownload = true;
        }
        URL url = new URL(fontUrl);
        if (url.getProtocol().equals("http") || url.getProtocol().equals("https")) {
            // An existing file that is still empty, for example after an interrupted transfer, is
            // downloaded again too.
            if (forceDownload || fontFile.length() == 0) {
                AppLogger.info(TAG, "URL: " + url);
                InputStream inputStream = url.openStream();
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                try {
                    int b;
                    byte[] buffer = new byte[4096]; // read 4k data at a time
                    // Append is false, so the file is truncated and a refetch replaces the old
                    // bytes instead of adding to them.
                    FileOutputStream outStream = new FileOutputStream(fontFile, false);
                    try {
                        while ((b = dataInputStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, b);
                        }
                    } finally {
                        outStream.close(); // RELEASE THE FILE AFTER OPERATION
                    }
                } finally {
                    dataInputStream.close();
                }
                AppLogger.info(TAG, "DONE");
                return fontFile.getAbsolutePath();
            } else {
                AppLogger.info(TAG, "Already Downloaded");
                return fontFile.getAbsolutePath();
            }
        }
        return null;
    }


    @Override
    protected String doInBackground(String... strings) {
        String fontFile = null;
        try {
            // The first argument is the family name and the second the URL. Any exception,
            // including too few arguments, is caught below and yields null.
            fontFile = downloadFont(strings[0], strings[1], false);
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
        return fontFile;
    }


    @Override
    protected void onPostExecute(String fontPath) {
        // hide progress bar
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // notify success
        if (callback != null) {
            // A failed download reaches the callback as a null path, not as a separate failure
            // call.
            callback.onSuccess(fontPath);
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressBar != null) {
            progressBar.setProgress(values[0]);
        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // show progress bar
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    public File getFontFile(String fontFileName) {
        // For example, family "Lato" maps to font/Lato.ttf under the external storage root.
        String newFontFileName = fontFileName + ".ttf";
        return new File(fontDir, newFontFileName);
    }


}
