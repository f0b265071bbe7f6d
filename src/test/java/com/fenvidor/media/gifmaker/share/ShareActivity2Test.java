/*
 * Tests the share screen ShareActivity2 against one GIF file in the fake media store and one or
 * more fake apps that accept ACTION_SEND for image/gif. Each launch passes the file's path and
 * content URI in the intent and advances the main looper by 200 ms so the app grid is filled.
 * Tests tap grid items, then read the intents started for a result, the stored share-app order,
 * the kept caption and the activity result.
 */
package com.fenvidor.media.gifmaker.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivity2Test {
    /**
     * The bytes written as the shared GIF file.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
    private File gif;
    private Uri uri;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        gif = new File(Environment.getExternalStorageDirectory(), "Pictures/a.gif");
        // Creates Pictures under external storage, since the file output stream does not create
        // folders.
        gif.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(GIF);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, gif.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/gif");
        // Registers the file with its path and GIF mime type; the returned URI is what a share
        // must carry.
        uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Each test starts with this one fake app in the package manager.
        addApp("com.example.chat");
    }

    /**
     * Adds a fake activity named after the package and gives it a filter for ACTION_SEND with type
     * image/gif.
     */
    private static void addApp(String pkg) throws Exception {
        ComponentName app = new ComponentName(pkg, pkg + ".SendActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/gif");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private ActivityController<ShareActivity2> launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity2.class)
                .putExtra("path", gif.getAbsolutePath()).putExtra("uri", uri.toString())
                .putExtra("rotate", 0).putExtra("media_type", 0);
        ActivityController<ShareActivity2> controller = Robolectric.buildActivity(ShareActivity2.class, intent).setup();
        // Moves the main looper 200 ms ahead, letting posted work such as filling the grid run
        // before the test looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    @Test
    public void tappingAnAppSendsTheGifWithTheMessage() {
        ShareActivity2 activity = launch().get();
        ((EditText) activity.findViewById(R.id.edit_message)).setText("look");
        GridView grid = activity.findViewById(R.id.list_share);
        int chat = 0;
        // Searches the adapter for the chat app's position rather than assuming its index.
        while (!"com.example.chat".equals(((ShareActivity2.Item) grid.getAdapter().getItem(chat)).pkgName)) {
            chat++;
        }

        grid.performItemClick(grid.getAdapter().getView(chat, null, grid), chat, chat);

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // The send is started for a result with request code 14, aimed at the chat package, with
        // the content URI as the stream and the caption as text.
        assertEquals(14, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.example.chat", sent.intent.getPackage());
        assertEquals("image/gif", sent.intent.getType());
        assertEquals(uri, sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("look", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anAppUsedBeforeComesFirstAndSelected() throws Exception {
        addApp("com.example.box");
        GridView grid = launch().get().findViewById(R.id.list_share);
        // Remembers which package sat at position 1 before it is tapped.
        String second = ((ShareActivity2.Item) grid.getAdapter().getItem(1)).pkgName;
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        ShareActivity2.Item first = (ShareActivity2.Item) ((GridView) launch().get()
                .findViewById(R.id.list_share)).getAdapter().getItem(0);
        // After a send from position 1, a relaunch lists that app first and marks it selected.
        assertEquals(second, first.pkgName);
        assertTrue(first.selected);
    }

    @Test
    public void theFirstAppStaysFirstAfterASendWhenAnAppUsedBeforeIsGone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_share_apps", "com.example.gone;com.example.chat").commit();
        ShareActivity2 activity = launch().get();
        GridView grid = activity.findViewById(R.id.list_share);

        // The first item is tapped twice, and both sends must go to the chat app.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void captionIsKeptForTheNextVisit() {
        ActivityController<ShareActivity2> first = launch();
        ((EditText) first.get().findViewById(R.id.edit_message)).setText("my caption");
        // Takes the first screen through pause, stop and destroy, so the caption must be stored
        // before the second launch reads it.
        first.pause().stop().destroy();

        EditText message = launch().get().findViewById(R.id.edit_message);
        assertEquals("my caption", message.getText().toString());
    }

    @Test
    public void doneReturnsTheOutputPath() {
        ShareActivity2 activity = launch().get();

        // Tapping text_right must finish the activity with result code 1 and the GIF's path under
        // "output".
        activity.findViewById(R.id.text_right).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(gif.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("output"));
    }
}
