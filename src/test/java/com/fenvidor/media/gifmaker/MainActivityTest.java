/*
 * Robolectric tests that drive the launch path from the splash screen to MainActivity and the main
 * screen's behaviour. They cover button targets and their extras, the camera flow, storage
 * permission refusal, cleanup of the temp folder, progress broadcasts, orientation, the ad banner,
 * the options menu, and backup and restore of preferences. Every test starts from
 * StartApp.device(), which sets up mounted storage, an ANDROID_ID and the media provider. Any work
 * the activity posts to the main looper only runs when idle() is called, so tests call it before
 * reading state that depends on that work. Permission dialogs are answered through
 * StartApp.answerPermissionRequest, which returns the result through the activity's own result
 * dispatch.
 */
package com.fenvidor.media.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.album.GifAlbumActivity;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.album.WorkAlbumActivity;
import com.fenvidor.media.gifmaker.gifedit.video.VideoPlayerActivity;
import com.fenvidor.media.gifmaker.model.cache.CacheService;
import com.fenvidor.media.gifmaker.setting.HelpListActivity;
import com.fenvidor.media.gifmaker.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The storage pair that startMain grants before the activity is created, so it can start
     * without asking.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private Application app;

    @Before
    public void setUp() {
        // A fresh device for each test: mounted storage, an ANDROID_ID and the installed media
        // provider.
        app = StartApp.device();
    }

    /**
     * Runs everything queued on the main looper, such as permission requests and posted UI
     * updates, so that asserts see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Permissions have to be granted before setup(), because the activity checks them while it is
     * created and resumed. Without the grant it asks for them with request code 1000.
     */
    private MainActivity startMain(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c.get();
    }

    /**
     * Clicks a view and checks that it started an activity for a result with the given request
     * code, then returns that intent so the caller can inspect its target and extras.
     */
    private static Intent clickAndGetStarted(Activity a, int id, int requestCode) {
        a.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void splashReachesMain() throws Exception {
        Intent launch = StartApp.launcherIntent(app);
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK keeps the splash screen out of the back stack once MainActivity opens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // With no grant, the main screen asks for storage with code 1000 and still fills in its
        // "Storage : " info line.
        assertEquals(1000, request.requestCode);
        assertTrue(((TextView) main.findViewById(R.id.text_info)).getText().toString().startsWith("Storage : "));
    }

    @Test
    public void splashWithStorageStartsTheCacheAndCopiesTheAssets() {
        shadowOf(app).grantPermissions(STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class, StartApp.launcherIntent(app)).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CacheService.class.getName(), service.getComponent().getClassName());
        // The cache service needs a positive thumbnail size; 0 is the default here, so this assert
        // shows the extra was really sent.
        assertTrue(service.getIntExtra("thumb_size", 0) > 0);
        assertTrue(new File(GifApp.getStickersDir(), "sticker_cyan.png").isFile());
        // The assets copied with storage granted include the cyan sticker and three gifcon files.
        assertEquals(3, GifApp.listGifconFiles(app).length);
    }

    @Test
    public void eachButtonOpensItsScreenWithItsExtras() {
        MainActivity main = startMain(true);
        // Each pair is a button id and the media_type extra expected in GifAlbumActivity's intent,
        // for example gif gives 0 and video gives 1. Every album opens with request code 22.
        int[][] albums = {{R.id.button_photos, 2}, {R.id.button_gif, 0}, {R.id.button_video, 1}, {R.id.button_deco, 3}};
        for (int[] album : albums) {
            Intent in = clickAndGetStarted(main, album[0], 22);
            assertEquals(GifAlbumActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(album[1], in.getIntExtra("media_type", -1));
        }
        // The key is spelled "is_vedio", as the app reads it. Each default is the opposite of the
        // expected value, so the assert passes only if the extra was actually set.
        assertFalse(clickAndGetStarted(main, R.id.button_gif, 22).getBooleanExtra("is_vedio", true));
        assertTrue(clickAndGetStarted(main, R.id.button_video, 22).getBooleanExtra("is_vedio", false));
        assertEquals(WorkAlbumActivity.class.getName(),
                clickAndGetStarted(main, R.id.button_mywork, 22).getComponent().getClassName());
        // Settings uses request code 12, not 22.
        assertEquals(SettingActivity.class.getName(),
                clickAndGetStarted(main, R.id.button_setting, 12).getComponent().getClassName());

        main.findViewById(R.id.btn_share_friend).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share button starts a chooser, and the real SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.url_https)));

        main.findViewById(R.id.btn_gplus).performClick();
        assertEquals("https://plus.google.com/" + main.getString(R.string.gplus_comm),
                shadowOf(main).getNextStartedActivity().getData().toString());
        main.findViewById(R.id.btn_facebook).performClick();
        assertEquals("fb", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void cameraAsksPermissionThenOpensTheCapturedVideo() throws Exception {
        MainActivity main = startMain(true);
        main.findViewById(R.id.button_camera).performClick();
        // The camera asks for its own permission with code 1002 before it starts the capture.
        assertEquals(1002, shadowOf(main).getLastRequestedPermission().requestCode);
        StartApp.answerPermissionRequest(main, true);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // Capture runs as request 2, so the result delivered below is dispatched as a camera
        // result.
        assertEquals(2, capture.requestCode);

        // The camera app hands back a recorded video registered in the media store.
        File video = new File(app.getExternalFilesDir(null), "VID_1.mp4");
        // A few bytes give the media store row a real, non-empty file to point at.
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{0, 0, 0, 24});
        out.close();
        ContentValues values = new ContentValues();
        values.put("_data", video.getAbsolutePath());
        values.put("mime_type", "video/mp4");
        values.put("duration", 3000);
        // This resolution is where the "w=320" query parameter checked below comes from.
        values.put("resolution", "320x240");
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowActivity.IntentForResult player = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoPlayerActivity.class.getName(), player.intent.getComponent().getClassName());
        // The captured video opens in the player with the album request code 22 and is marked as a
        // video.
        assertEquals(22, player.requestCode);
        assertEquals("320", player.intent.getData().getQueryParameter("w"));
        assertTrue(player.intent.getBooleanExtra("is_video", false));

        // A camera result that carries no data URI makes the app show the not_cam toast and open
        // nothing.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals(main.getString(R.string.not_cam), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingStorageTwiceFinishesWithAToast() {
        MainActivity main = startMain(false);
        // Refusal happens in two rounds: the first denial is followed by a second request with
        // code 1001, and only the second denial shows the toast and finishes the activity.
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
        StartApp.answerPermissionRequest(main, false);
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(main.isFinishing());
        StartApp.answerPermissionRequest(main, false);
        assertEquals("Permission Denied\n", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anOkChildResultCleansTheTempFolder() throws Exception {
        MainActivity main = startMain(true);
        File temp = new File(GifApp.getTempDir());
        // A file is placed in the temp folder so the test can see whether the folder is removed.
        assertTrue(new File(temp, "frame_0.png").createNewFile());
        Intent album = clickAndGetStarted(main, R.id.button_gif, 22);
        // A cancelled child result leaves the temp folder in place; only RESULT_OK removes it,
        // together with the frame inside.
        shadowOf(main).receiveResult(album, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(temp.exists());
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, null);
        idle();
        assertFalse(temp.exists());
    }

    @Test
    public void makeBroadcastsShowProgressAndErrors() {
        // Android 14's rule at the manifest's target 34: an app receiver names its export state.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // With the property set and target 34, registering a receiver without an export flag
        // throws during startMain. The finally block clears the property so that other tests are
        // unaffected.
        app.getApplicationInfo().targetSdkVersion = 34;
        MainActivity main;
        try {
            main = startMain(true);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        TextView info = (TextView) main.findViewById(R.id.text_info);
        Intent progress = new Intent("com.fenvidor.media.gifmaker.Make_Action")
                .putExtra("type", 0).putExtra("process_progress", 3).putExtra("extra_time", 3725000L);
        app.sendBroadcast(progress);
        idle();
        assertEquals("Work : " + main.getString(R.string.msg_remaining, "01:02:05"), info.getText().toString());
        // Type 9 replaces the progress text with the error string.
        app.sendBroadcast(new Intent("com.fenvidor.media.gifmaker.Make_Action").putExtra("type", 9));
        idle();
        assertEquals("Work : " + main.getString(R.string.error), info.getText().toString());
        // The last frame: progress with no time left has nothing to show.
        app.sendBroadcast(new Intent("com.fenvidor.media.gifmaker.Make_Action")
                .putExtra("type", 0).putExtra("process_progress", 4).putExtra("extra_time", 0L));
        idle();
        // A progress broadcast with zero time left leaves the earlier error text unchanged.
        assertEquals("Work : " + main.getString(R.string.error), info.getText().toString());
    }

    @Test
    public void theOrientationSettingHoldsOnMain() {
        // The preference is saved as a string: "1" gives portrait and "2" gives user landscape.
        int[][] cases = {{1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}, {2, ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE}};
        for (int[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_orientation", "" + c[0]).commit();
            assertEquals(c[1], startMain(true).getRequestedOrientation());
        }
    }

    @Test
    public void theBannerShowsOnlyWhileAdsAreOn() throws Exception {
        // The start-up billing check (unpaid: ads on) has answered before the user buys.
        long end = System.currentTimeMillis() + 10000;
        // Waits like GifAppTest.waitFor, but on timeout it continues instead of failing.
        while (PrefsDialogHelper.getDefaultDir(app) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        idle();
        // The flag is true after start-up. The test then sets it both ways, and a new main screen
        // builds its banner only when it is true.
        assertTrue(GifApp.getStickersReady());
        GifApp.setStickersReady(false);
        ViewGroup noAds = (ViewGroup) startMain(true).findViewById(R.id.ad_layout);
        // With the flag false, ad_layout stays empty; with it true, it holds exactly one child.
        assertEquals(0, noAds.getChildCount());
        GifApp.setStickersReady(true);
        ViewGroup ads = (ViewGroup) startMain(true).findViewById(R.id.ad_layout);
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void optionsMenuHelpAndFinish() {
        MainActivity main = startMain(true);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpListActivity.class.getName(), help.getComponent().getClassName());
        ListView list = (ListView) ((ViewGroup) Robolectric.buildActivity(HelpListActivity.class, help)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        String[] qa = main.getResources().getStringArray(R.array.help_qa);
        // help_qa alternates question and answer, so the list has half as many rows as the array
        // has items, and row 0 begins with qa[0].
        assertEquals(qa.length / 2, list.getAdapter().getCount());
        TextView question = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals(qa[0], question.getText().toString());
        // The finish menu item closes the main screen.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_finish));
        assertTrue(main.isFinishing());
    }

    @Test
    public void prefsAreBackedUpWhenMainCloses() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("gender", 2).putString("last_texts", "hi").commit();
        // Destroying the main screen writes the preferences to preferenceBackup.xml in the app's
        // external files folder.
        c.pause().stop().destroy();
        assertTrue(new File(app.getExternalFilesDir(null), "preferenceBackup.xml").exists());

        // A new install: empty prefs, so the splash restores the backup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // With the preferences empty, the splash screen reads the backup back in, so both saved
        // values return.
        Robolectric.buildActivity(SplashScreenActivity.class, StartApp.launcherIntent(app)).setup();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("gender", 0));
        assertEquals("hi", PreferenceManager.getDefaultSharedPreferences(app).getString("last_texts", null));
    }
}
