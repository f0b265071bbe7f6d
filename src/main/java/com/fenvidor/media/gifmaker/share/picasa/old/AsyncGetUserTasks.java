/*
 * Fetches, off the main thread, a photo URL for the given Uri and file name through PicasaHelper,
 * then passes all three to the activity's uploadPhoto. The base class handles the progress dialog,
 * the task counter and the failure toast.
 */
package com.fenvidor.media.gifmaker.share.picasa.old;

import android.net.Uri;

import com.fenvidor.media.gifmaker.share.ShareActivity;
import com.fenvidor.media.gifmaker.share.picasa.PicasaHelper;
import com.fenvidor.media.gifmaker.util.Logger;

import java.io.IOException;

public class AsyncGetUserTasks extends CommonAsyncTask {
	String gplusLink;
    Uri uri;
    String fileName;

    public AsyncGetUserTasks(ShareActivity activity,Uri uri, String fileName) {
        super(activity);
        this.uri = uri;
        this.fileName = fileName ;
    }

    @Override
    protected void doInBackground() throws IOException {
        // If getUserFeed returns null, no URL is fetched, yet the task still succeeds and
        // uploadPhoto receives a null link.
        if (PicasaHelper.getInstance(activity).getUserFeed() != null) {
        	gplusLink = PicasaHelper.getInstance(activity).getPhotoUrl(uri,fileName );
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
        	activity.uploadPhoto(uri , fileName , gplusLink);
        }
    }

    public static void run(ShareActivity activity, Uri uri, String fileName) {
    	Logger.logDebug(""," facebook AsyncGetUserTasks ");
        new AsyncGetUserTasks(activity,uri, fileName).execute();
    }
}
