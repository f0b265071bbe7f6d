/*
 * Checks under Robolectric that the two FileUtil classes share one encrypted file format. A work
 * written by the uri package's writeEncryptedFile must not be stored as its plain JSON, yet must
 * read back unchanged through both readers. Saving the same name twice must leave only the second
 * text. Each test uses its own file name in a work folder under the app's files directory.
 */
package com.fenvidor.media.gifmaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    private Context context;
    private String dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Fixes the secure ANDROID_ID before any encryption call, so every test runs with one
        // known device id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        dir = new File(context.getFilesDir(), "work").getAbsolutePath();
    }

    @Test
    public void workFileIsStoredEncryptedAndReadBackByBothCopies() throws Exception {
        String json = "{\"gifPath\":\"/sdcard/a.gif\",\"delay\":100}";
        assertTrue(com.fenvidor.media.gifmaker.util.uri.FileUtil.writeEncryptedFile(context, dir, "a.gmd", json));

        String stored = new String(Files.readAllBytes(new File(dir, "a.gmd").toPath()), "utf-8");
        assertFalse(stored.isEmpty());
        // The JSON's key name must not appear in the stored text, which shows the work is not
        // written in the clear.
        assertFalse(stored.contains("gifPath"));
        assertEquals(json, com.fenvidor.media.gifmaker.util.uri.FileUtil.readEncryptedFile(context, dir, "a.gmd"));
        // The util copy takes the whole file path as one string plus a null third argument, where
        // the uri copy takes folder and name separately.
        assertEquals(json, FileUtil.readEncryptedFile(context, dir + "/a.gmd", null));
    }

    @Test
    public void savingAgainReplacesTheWork() throws Exception {
        assertTrue(FileUtil.saveEncryptedText(context, dir, "b.gmd", "first version of the work"));
        // The second text is shorter than the first, so any leftover tail of the first version
        // would make the read differ from "second".
        assertTrue(FileUtil.saveEncryptedText(context, dir, "b.gmd", "second"));
        assertEquals("second", com.fenvidor.media.gifmaker.util.uri.FileUtil.readEncryptedFile(context, dir, "b.gmd"));
    }
}
