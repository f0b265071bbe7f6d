/*
 * Robolectric tests of how the application resolves its storage folders when it starts. The folder
 * work finishes off the main thread, so each test polls with waitFor until a saved preference or
 * folder shows up, and only then asserts. The first test checks the default GIF folder and the
 * temp folder after a normal start. The second saves a folder through SettingActivity, reruns
 * onCreate, and checks that a usable folder is kept and an unusable one is replaced by the
 * default.
 */
package com.fenvidor.media.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GifAppTest {

    /**
     * The folder both tests expect as the default: the public Pictures directory with
     * "/Gifs/GifMaker" appended.
     */
    private static String defaultDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/Gifs/GifMaker";
    }

    /**
     * Calls the condition every 20 ms and fails with "timed out" once 10000 ms have passed; an
     * exception thrown by the condition ends the test at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void onCreateResolvesAndSavesTheStorageDirs() throws Exception {
        final GifApp app = (GifApp) RuntimeEnvironment.getApplication();
        // The start-up work may not have finished yet, so wait until a default folder has been
        // saved before comparing it.
        waitFor(() -> PrefsDialogHelper.getDefaultDir(app) != null);
        assertEquals(defaultDir(), PrefsDialogHelper.getDefaultDir(app));
        assertEquals(defaultDir(), GifApp.getGifDir());
        assertTrue(new File(GifApp.getTempDir()).isDirectory());
    }

    @Test
    public void aWritableSaveFolderIsKeptAndAnUnwritableOneFallsBack() throws Exception {
        final GifApp app = (GifApp) RuntimeEnvironment.getApplication();
        // The first start ran with the storage removed (Robolectric's default) and saved a folder.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("pref_save_folder"));
        // Mounting storage here means later onCreate calls find writable storage, unlike the first
        // start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        final String own = new File(Environment.getExternalStorageDirectory(), "MyGifs").getPath();
        SettingActivity.setSaveFolder(app, own);
        // onCreate is called by hand to repeat the folder check with the folder just saved.
        app.onCreate();
        waitFor(() -> own.equals(GifApp.getSettingDir()));

        File notADir = new File(Environment.getExternalStorageDirectory(), "plain_file");
        // Because this path is a regular file, "plain_file/sub" cannot be created beneath it,
        // which makes the saved folder unusable.
        assertTrue(notADir.createNewFile());
        SettingActivity.setSaveFolder(app, notADir.getPath() + "/sub");
        app.onCreate();
        final String gifDir = defaultDir();
        // the start thread sets the folder before it saves it
        waitFor(() -> gifDir.equals(SettingActivity.getSaveFolder(app)));
        // After the fallback, the settings folder matches the default too.
        assertEquals(gifDir, GifApp.getSettingDir());
    }
}
