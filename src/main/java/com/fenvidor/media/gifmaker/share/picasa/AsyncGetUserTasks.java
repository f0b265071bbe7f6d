/*
 * Uploads a file to Picasa off the UI thread while a progress dialog is shown, then passes the
 * resulting link to ShareActivity. The static run method builds the task, and its constructor
 * shows the dialog before execution starts. doInBackground fetches the user feed through the
 * shared PicasaHelper and, when a feed comes back, uploads the file and keeps the returned link.
 * onPostExecute dismisses the dialog and calls activity.uploadPhoto only on success. Each failure
 * is reported by a toast or a helper dialog, and the task then yields false.
 */
package com.fenvidor.media.gifmaker.share.picasa;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.Toast;

import com.google.b.a.a.a.a.b.a.d;
import com.google.b.a.a.a.a.b.a.e;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.share.ShareActivity;
import com.fenvidor.media.gifmaker.util.Logger;

public class AsyncGetUserTasks extends AsyncTask<Void, Void, Boolean> {
    final ShareActivity activity;
    /**
     * Left null when the dialog could not be built or shown, which onPostExecute checks before
     * dismissing.
     */
    ProgressDialog mWaingingDialog;
    /**
     * Written only in doInBackground on success and read in onPostExecute, which AsyncTask runs
     * after the background step completes.
     */
    String gplusLink;
    Uri uri;
    String fileName;


    public AsyncGetUserTasks(ShareActivity activity, Uri uri, String fileName) {
        this.activity = activity;
        if (mWaingingDialog == null) {
            try {
                // Built and shown on the caller's thread, so the dialog is already visible when
                // the background work begins.
                this.mWaingingDialog = new ProgressDialog(new ContextThemeWrapper(activity, R.style.AppThemeLight));
                mWaingingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mWaingingDialog.setMessage(activity.getString(R.string.msg_upload_picasa));
                mWaingingDialog.setCancelable(true);
                mWaingingDialog.show();
            } catch (Exception e) {
                // Any failure here leaves no dialog, and the upload still runs without one.
                mWaingingDialog = null;
            }
        }
        this.uri = uri;
        this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // getUserFeed also caches the feed inside the helper, and getPhotoUrl creates its
            // album in that cached feed, so this call must come first.
            if (null != PicasaHelper.getInstance(activity).getUserFeed()) {
                gplusLink = PicasaHelper.getInstance(activity).getPhotoUrl(uri, fileName);
                return true;
            } else {
                // Toasts must be shown from the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Fail upload ", Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch (d e) {
            // The exception's status code goes to the helper's availability dialog, which posts
            // itself to the UI thread.
            PicasaHelper.getInstance(activity).showGooglePlayServicesAvailabilityErrorDialog(e.c());
        } catch (e e) {
            // The intent from the exception is started by the helper under REQUEST_AUTHORIZATION.
            PicasaHelper.getInstance(activity).showUserRecoverable(e.e());
        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
                }
            });
        }
        // Reached after any caught exception or a null feed, so onPostExecute skips the upload
        // callback.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean res) {
        super.onPostExecute(res);
        if (null != mWaingingDialog) {
            mWaingingDialog.dismiss();
            mWaingingDialog = null;
        }
        // Only a successful upload hands the link on to the activity.
        if (res) {
            activity.uploadPhoto(uri, fileName, gplusLink);
        }
    }


    /**
     * Entry point used by callers; the constructor's dialog is shown on whichever thread calls
     * this.
     */
    public static void run(ShareActivity activity, Uri uri, String fileName) {
        Logger.logDebug("", " facebook AsyncGetUserTasks ");
        new AsyncGetUserTasks(activity, uri, fileName).execute();
    }


}
