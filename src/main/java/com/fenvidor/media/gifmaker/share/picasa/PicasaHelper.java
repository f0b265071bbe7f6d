/*
 * A process-wide helper that holds the account credential and Picasa client for the share screen
 * and drives account selection, Google Play Services checks and GIF uploads. initPicasaClient must
 * run before the other methods, because it creates the credential that haveGooglePlayServices,
 * chooseAccount and saveCredential use. Activity results come back through doActivityResult, which
 * maps each request code to retrying the services check, asking for an account again, saving the
 * picked account or refreshing the view. An upload calls getUserFeed first to cache the feed, then
 * getPhotoUrl posts a new album into it and uploads the GIF there. The chosen account name is kept
 * in the activity's private preferences.
 */
package com.fenvidor.media.gifmaker.share.picasa;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.b.a.a.a.a.b.a.a_2;
import com.google.b.a.b.a.c;
import com.google.b.a.b.w;
import com.google.b.a.b.y;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.share.ShareActivity;
import com.fenvidor.media.gifmaker.share.api.PicasaClient;
import com.fenvidor.media.gifmaker.share.api.PicasaUrl;
import com.fenvidor.media.gifmaker.share.api.model.AlbumEntry;
import com.fenvidor.media.gifmaker.share.api.model.GmlPoint;
import com.fenvidor.media.gifmaker.share.api.model.PhotoEntry;
import com.fenvidor.media.gifmaker.share.api.model.TagEntry;
import com.fenvidor.media.gifmaker.share.api.model.UserFeed;
import com.fenvidor.media.gifmaker.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class PicasaHelper {
    private static final String TAG = null;
    /**
     * Request codes passed to startActivityForResult and matched in doActivityResult, so each
     * value must stay distinct.
     */
    public static final int REQUEST_AUTHORIZATION = 1;
    static final int REQUEST_ACCOUNT_PICKER = 2;
    /**
     * Matches the request code 0 that the Play Services error dialog is created with, so that
     * dialog's result lands in the first switch case.
     */
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    static final int REQUEST_PICKED_FROM_GALLERY = 3;
    static final int REQUEST_PICKED_FROM_CAMERA = 4;
    private PicasaClient picasaClient;
    private static PicasaHelper instance = null;
    ShareActivity mActicity;
    /**
     * Created once when the class loads and shared by every client that initPicasaClient builds.
     */
    private static final w HTTP_TRANSPORT = new c();
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Null until initPicasaClient runs.
     */
    private a_2 credential;
    /**
     * Cached by getUserFeed and read by getPhotoUrl as the parent for new albums.
     */
    private UserFeed userFeed;

    private PicasaHelper(ShareActivity activity) {
        mActicity = activity;
    }

    /**
     * Every call returns the same instance, bound to the activity passed in the latest call.
     */
    public static PicasaHelper getInstance(final ShareActivity activity) {
        // Created on the first call; later calls only rebind the activity, so the credential,
        // client and cached feed carry over between activities.
        if (instance == null) {
            instance = new PicasaHelper(activity);
        } else {
            instance.mActicity = activity;
        }
        return instance;
    }

    public void initPicasaClient() {

        credential = a_2.a(mActicity, Collections.singleton("https://picasaweb.google.com/data/"));
        SharedPreferences settings = mActicity.getPreferences(Context.MODE_PRIVATE);

        // Applies the saved account name, which stays null until saveCredential has stored one.
        credential.a(settings.getString(PREF_ACCOUNT_NAME, null));

        Logger.logInfo(TAG, " accountName  " + settings.getString(PREF_ACCOUNT_NAME, null));
        picasaClient = new PicasaClient(HTTP_TRANSPORT.a(credential));

        picasaClient.setApplicationName(mActicity.getString(R.string.app_name));
    }

    public void startPacasaService() {
        if (checkGooglePlayServicesAvailable()) {
            haveGooglePlayServices();
        }
    }

    /**
     * Returns false only for user-recoverable codes, after showing their dialog; success and
     * non-recoverable codes both return true.
     */
    public boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActicity);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    /**
     * Sets the account on the live credential and stores it so the next initPicasaClient restores
     * it; commit writes synchronously.
     */
    private void saveCredential(String accountName) {
        credential.a(accountName);
        SharedPreferences settings = mActicity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_ACCOUNT_NAME, accountName);
        editor.commit();
    }

    public void haveGooglePlayServices() {
        // With no account on the credential the account picker opens; otherwise the activity just
        // refreshes.
        if (credential.a() == null) {
            chooseAccount();
        } else {
            mActicity.refreshView();
        }
    }

    private void chooseAccount() {
        // The pick comes back as REQUEST_ACCOUNT_PICKER in doActivityResult.
        mActicity.startActivityForResult(credential.b(), REQUEST_ACCOUNT_PICKER);
    }

    public void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        // Posted to the UI thread so callers on background threads, such as the upload task, can
        // use it.
        mActicity.runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode, mActicity, 0);
                        dialog.show();
            }
        });
    }

    /**
     * On return, RESULT_OK refreshes the view and any other result reopens the account picker.
     */
    public void showUserRecoverable(Intent intent) {
        mActicity.startActivityForResult(intent, REQUEST_AUTHORIZATION);
    }

    /**
     * Dispatches on the request code; codes not listed fall through with no action.
     */
    public void doActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    haveGooglePlayServices();
                } else {
                    // Rerunning the check shows the dialog again while the error is still
                    // recoverable.
                    checkGooglePlayServicesAvailable();
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    mActicity.refreshView();
                } else {
                    chooseAccount();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A result with no extras or no account name changes nothing, and only an explicit
                // cancel closes the activity; for example, RESULT_OK with a null intent skips both
                // branches.
                if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                    String accountName = intent.getExtras().getString(
                            AccountManager.KEY_ACCOUNT_NAME);

                    Logger.logInfo(TAG, " accountName " + accountName);
                    if (accountName != null) {
                        saveCredential(accountName);
                        mActicity.refreshView();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mActicity.finish();
                }
                break;

            case REQUEST_PICKED_FROM_CAMERA:
                if (intent != null)
                    Log.e("Intent value:", intent.toString());

                break;
            case REQUEST_PICKED_FROM_GALLERY:
                Uri data = intent.getData();
                break;
        }
    }

    /**
     * Relies on getUserFeed having cached the feed first; each call creates a new "gifs" album,
     * uploads into it and returns the URL of the uploaded content.
     */
    public String getPhotoUrl(Uri uri, String fileName) throws IOException {
        AlbumEntry albumEntry = postAlbum(userFeed);
        // The MIME type is fixed to image/gif, whatever the file is.
        PhotoEntry photoEntry = postPhoto(albumEntry, uri, fileName, "image/gif");
        return photoEntry.mediaGroup.content.url;
    }

    public UserFeed getUserFeed() throws IOException {
        PicasaUrl url = PicasaUrl.relativeToRoot("feed/api/user/default");
        // Replaces the cached feed on every call, so a later getPhotoUrl uses the latest fetch.
        userFeed = picasaClient.executeGetUserFeed(url);

        // Guarded because the feed's album list can be null.
        if (null != userFeed.albums)
            for (AlbumEntry albumEntry : userFeed.albums) {

                if ("gifs".equals(albumEntry.title)) {


                }
            }
        return userFeed;
    }


    /**
     * Builds a public album with a fixed title and summary; the entry the server returns supplies
     * the feed link that postPhoto uploads to.
     */
    private AlbumEntry postAlbum(UserFeed profileFeed) throws IOException {

        AlbumEntry newAlbum = new AlbumEntry();
        newAlbum.access = "public";
        newAlbum.title = "gifs";
        newAlbum.summary = "for GifMaker";
        AlbumEntry insertedEntry = picasaClient.executeInsert(profileFeed, newAlbum);

        return insertedEntry;
    }

    private PhotoEntry postPhoto(AlbumEntry album, Uri uri, String fileName, String type)
            throws IOException {
        // The stream from the content resolver feeds the upload body with the given MIME type.
        InputStream inputStream = mActicity.getContentResolver().openInputStream(uri);

        y contents = new y(type, inputStream);
        return picasaClient.executeInsertPhotoEntry(new PicasaUrl(album.getFeedLink()), contents, fileName);
    }

    /**
     * Same upload as postPhoto with the type fixed to GIF, plus a fixed title, summary and map
     * point sent as metadata.
     */
    private PhotoEntry postPhotoWithMetaData(AlbumEntry album, Uri uri)
            throws IOException {
        InputStream inputStream = mActicity.getContentResolver().openInputStream(uri);

        y contents = new y("image/gif", inputStream);
        PhotoEntry photo = new PhotoEntry();
        photo.title = "test";
        photo.summary = "test";
        GmlPoint point = GmlPoint.createLatLon(35.626446, 139.723444);
        return picasaClient.executeInsertPhotoEntryWithMetadata(photo, new PicasaUrl(album.getFeedLink()), contents,
                point);
    }

    /**
     * Prints the album and each of its photos to standard output and returns null on every path.
     */
    private String searchPhoto(AlbumEntry album, String query) throws IOException {
        System.out.println();
        System.out.println("-----------------------------------------------");
        System.out.println("Album title: " + album.title);
        System.out.println("Updated: " + album.updated);
        System.out.println("Album ETag: " + album.etag);
        if (album.summary != null) {
            System.out.println("Description: " + album.summary);
        }
        // An album with zero photos ends here, before any album feed request is made.
        if (album.numPhotos == 0) {
            return null;
        }
        System.out.println("Total number of photos: " + album.numPhotos);
        PicasaUrl url = new PicasaUrl(album.getFeedLink());
        for (PhotoEntry photoEntry : picasaClient.executeGetAlbumFeed(url).photos) {
            System.out.println();
            System.out.println("Photo title: " + photoEntry.title);
            if (photoEntry.summary != null) {
                System.out.println("Photo description: " + photoEntry.summary);
            }
            System.out.println("editLink: " + photoEntry.getEditLink());
            System.out.println("feedLink: " + photoEntry.getFeedLink());
            System.out.println("Image MIME type: " + photoEntry.mediaGroup.content.type);
            System.out.println("Image URL: " + photoEntry.mediaGroup.content.url);
        }
        return null;
    }

    /**
     * Posts a tag entry titled with the given text to the photo's edit link.
     */
    private void addTagToPhoto(String photoEditLink, String tag) {
        TagEntry entry = new TagEntry();
        entry.title = tag;
        PicasaUrl url = new PicasaUrl(photoEditLink);
        picasaClient.executeAddTagToPhoto(url, entry);
    }

    /**
     * Prints the same album and photo details as searchPhoto, without a return value.
     */
    private void showAlbum(AlbumEntry album) throws IOException {
        System.out.println();
        System.out.println("-----------------------------------------------");
        System.out.println("Album title: " + album.title);
        System.out.println("Updated: " + album.updated);
        System.out.println("Album ETag: " + album.etag);
        if (album.summary != null) {
            System.out.println("Description: " + album.summary);
        }
        if (album.numPhotos == 0) {
            return;
        }
        System.out.println("Total number of photos: " + album.numPhotos);
        PicasaUrl url = new PicasaUrl(album.getFeedLink());
        for (PhotoEntry photoEntry : picasaClient.executeGetAlbumFeed(url).photos) {
            System.out.println();
            System.out.println("Photo title: " + photoEntry.title);
            if (photoEntry.summary != null) {
                System.out.println("Photo description: " + photoEntry.summary);
            }
            System.out.println("editLink: " + photoEntry.getEditLink());
            System.out.println("feedLink: " + photoEntry.getFeedLink());
            System.out.println("Image MIME type: " + photoEntry.mediaGroup.content.type);
            System.out.println("Image URL: " + photoEntry.mediaGroup.content.url);
        }
    }
}
