/*
 * Base for the share tasks. The constructor shows a progress dialog at once, onPreExecute raises
 * the activity's numAsyncTasks, and onPostExecute lowers it, dismisses the dialog and shows an
 * error toast on failure. The final doInBackground(Void...) runs the subclass's parameterless
 * doInBackground and turns a normal return into true and a caught IOException into false.
 */
package com.fenvidor.media.gifmaker.share.picasa.old;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.share.ShareActivity;
import com.fenvidor.media.gifmaker.share.picasa.PicasaHelper;

import java.io.IOException;

abstract class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {
	final ShareActivity activity;
	ProgressDialog mWaingingDialog;
    CommonAsyncTask(ShareActivity activity) {
        this.activity = activity;  
        if (mWaingingDialog == null) {
			mWaingingDialog = new ProgressDialog(activity);
			mWaingingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mWaingingDialog.setMessage(activity.getString(R.string.upload)
					+ "...");
			// Back can close the dialog, but no cancel listener is attached, so the task keeps
			// running.
			mWaingingDialog.setCancelable(true);
			mWaingingDialog.show();
		}
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.numAsyncTasks++;
    }
    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            doInBackground();
            return true;
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
        	// Google Play Services and recoverable auth errors are passed to PicasaHelper to show
        	// their dialog or intent, and both still yield false.
        	PicasaHelper.getInstance(activity).showGooglePlayServicesAvailabilityErrorDialog(
                    availabilityException.getConnectionStatusCode());
        } catch (UserRecoverableAuthIOException userRecoverableException) {
        	PicasaHelper.getInstance(activity).showUserRecoverable(
                    userRecoverableException.getIntent());
        } catch (IOException e) {
        }
        // Any other IOException is dropped and shows only as the error toast. Unchecked exceptions
        // are not caught here.
        return false;
    }
    @Override
    protected void onPostExecute(Boolean success) {
    	super.onPostExecute(success);
        activity.numAsyncTasks--;
        // Each task dismisses its own dialog when it finishes.
        if(mWaingingDialog != null){
        	mWaingingDialog.dismiss();
        	mWaingingDialog = null;
        }
        if (!success) {
        	Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void doInBackground() throws IOException;
}
