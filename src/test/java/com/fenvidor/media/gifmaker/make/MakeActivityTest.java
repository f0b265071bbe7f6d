/*
 * Tests MakeActivity, the board that lists make jobs as Bundle rows carried in the "madeGifPaths"
 * extra. makeIntent() builds the intent the editor would send, after writing the encrypted work
 * file. The first test acts as the system: it feeds every started MakeService command to one
 * service instance and polls the board's first row for a result uri. Other tests open the board on
 * rows built by row(), which writes a small real GIF and an empty work file. They then press row
 * buttons, send progress broadcasts, abort, rate and use the menu, checking the started intents,
 * files and results.
 */
package com.fenvidor.media.gifmaker.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.common.PreviewFragment;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;
import com.fenvidor.media.gifmaker.make.encoder.GifEncoder;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.share.ShareActivity2;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeActivityTest {

    /** The intent GifEditActivity sends after writing the work file. */
    static Intent makeIntent(Application app, GifInfo info, boolean filtered) {
        // The work file's folder is created first, because the file is written from a folder and a
        // name.
        File work = new File(info.workPath);
        work.getParentFile().mkdirs();
        // The work file holds the GifInfo as JSON, written encrypted.
        FileUtil.writeEncryptedFile(app, work.getParent(), work.getName(), GifInfo.toJson(info, app));
        Intent intent = new Intent(app, MakeActivity.class);
        // The board starts with no earlier rows. The extra, overwrite flag and filter flag are the
        // job's settings.
        intent.putParcelableArrayListExtra("madeGifPaths", new ArrayList<Bundle>());
        intent.putExtra("overwrite", true);
        intent.putExtra("extra", info.getExtra());
        intent.putExtra("is_filter", filtered);
        return intent;
    }

    @Test
    public void makesTheGifInTheServiceAndReturnsItOnBack() throws Exception {
        TestMedia.install();
        // External storage is reported as mounted for the make.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        GifInfo info = GifMakeTaskTest.photoInfo(app, "board");
        Activity activity = Robolectric.buildActivity(MakeActivity.class, makeIntent(app, info, false)).setup().get();

        // the system's part: run MakeService in its process for every command the board sends
        ShadowApplication shadowApp = shadowOf(app);
        Intent command = shadowApp.getNextStartedService();
        assertEquals(MakeService.class.getName(), command.getComponent().getClassName());
        // The service is only created. onStartCommand is then called by hand, with start id 1 for
        // the first command and 2 for each later one.
        ServiceController<MakeService> service = Robolectric.buildService(MakeService.class, command).create();
        service.get().onStartCommand(command, 0, 1);
        // For up to 90 s the loop idles the main looper, forwards any new service commands, and
        // reads row 0 until its resultUri is not empty.
        long end = System.currentTimeMillis() + 90000;
        String resultUri = null;
        while (resultUri == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowApp.getNextStartedService()) != null; ) {
                service.get().onStartCommand(next, 0, 2);
            }
            Thread.sleep(20);
            ListAdapter rows = ((ListView) activity.findViewById(R.id.list_make)).getAdapter();
            // Guards against a board that does not yet list the row.
            Bundle row = rows.getCount() > 0 ? (Bundle) rows.getItem(0) : null;
            if (row != null && !TextUtils.isEmpty(row.getString("resultUri"))) {
                resultUri = row.getString("resultUri");
            }
        }

        assertNotNull(resultUri);
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.load(info.gifPath));
        assertEquals(3, decoder.getFrameCount());
        assertEquals(resultUri, MediaManager.getContentUri(app.getContentResolver(), null, info.gifPath).toString());
        // The work file is kept after a successful make.
        assertTrue(new File(info.workPath).exists());
        assertTrue(new File(GifApp.getWorkDir() + "/.thumbnail/board.png").exists());

        // Back returns the board's rows in the result intent, each with its gifPath and resultUri.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<Bundle> returned = result.getParcelableArrayListExtra("madeGifPaths");
        assertEquals(info.gifPath, returned.get(0).getString("gifPath"));
        assertEquals(resultUri, returned.get(0).getString("resultUri"));
    }

    /** A board opened on rows already made (or failed, or still waiting). */
    private static MakeActivity boardWith(Application app, Bundle... rows) {
        ArrayList<Bundle> list = new ArrayList<>();
        for (Bundle row : rows) {
            list.add(row);
        }
        Intent intent = new Intent(app, MakeActivity.class);
        intent.putParcelableArrayListExtra("madeGifPaths", list);
        return Robolectric.buildActivity(MakeActivity.class, intent).setup().get();
    }

    /**
     * The assertTrue on createNewFile needs the row's name to be unused in the work folder. With a
     * null resultUri the key is left out of the row.
     */
    private static Bundle row(String name, String resultUri) throws Exception {
        File gif = new File(Environment.getExternalStorageDirectory(), name + ".gif");
        File work = new File(GifApp.getWorkDir(), name + ".gmd");
        work.getParentFile().mkdirs();
        assertTrue(work.createNewFile());
        GifEncoder encoder = new GifEncoder();
        encoder.start(new FileOutputStream(gif));
        // The single 8x8 bitmap is fully transparent, since a new ARGB_8888 bitmap starts with all
        // pixels at zero.
        encoder.addFrame(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        encoder.finish();
        Bundle row = new Bundle();
        row.putString("gifPath", gif.getPath());
        row.putString("workPath", work.getPath());
        if (resultUri != null) {
            row.putString("resultUri", resultUri);
        }
        return row;
    }

    private static View rowView(MakeActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list_make);
        // With a null convertView the adapter builds a new row view that is not attached to the
        // list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aRefusedOverlayMakesTheGifInTheScreenItself() throws Exception {
        TestMedia.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With overlays refused and the job marked as filtered, the board shows a dialog. Its
        // negative button makes the GIF in the screen itself.
        ShadowSettings.setCanDrawOverlays(false);
        Application app = RuntimeEnvironment.getApplication();
        GifInfo info = GifMakeTaskTest.photoInfo(app, "filtered");
        Activity activity = Robolectric.buildActivity(MakeActivity.class, makeIntent(app, info, true)).setup().get();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        long end = System.currentTimeMillis() + 90000;
        // Polls up to 90 s until the GIF appears in the media store.
        while (MediaManager.getContentUri(app.getContentResolver(), null, info.gifPath) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // No MediaService command is recorded, so the make did not go through the service.
        assertNull(shadowOf(app).getNextStartedService());
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.load(info.gifPath));
        assertEquals(3, decoder.getFrameCount());
    }

    @Test
    public void shareOfADoneRowOpensTheShareScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A row with a content uri counts as done, and its show button is visible.
        Bundle done = row("done", "content://media/external/images/media/7");
        MakeActivity activity = boardWith(app, done);

        View view = rowView(activity, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.textShow).getVisibility());
        view.findViewById(R.id.textShare).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity2.class.getName(), started.intent.getComponent().getClassName());
        // The share screen is started for a result with request code 14, and it receives the row's
        // uri and path.
        assertEquals(14, started.requestCode);
        assertEquals("content://media/external/images/media/7", started.intent.getStringExtra("uri"));
        assertEquals(done.getString("gifPath"), started.intent.getStringExtra("path"));
    }

    @Test
    public void progressBroadcastsShowPercentAndTimeLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle running = row("running", null);
        // Rows with no result are set up without a work file, both here and in the later waiting
        // rows.
        new File(running.getString("workPath")).delete();
        MakeActivity activity = boardWith(app, running);

        // Type 0 carries progress. The "url" extra picks the row by its gifPath.
        Intent progress = new Intent("com.fenvidor.media.gifmaker.Make_Action");
        progress.putExtra("type", 0);
        progress.putExtra("url", running.getString("gifPath"));
        progress.putExtra("process_progress", 40);
        // 125000 ms is 125 s, which is 2 min 5 s, and is shown as 02:05 in the remaining-time
        // message.
        progress.putExtra("extra_time", 125000L);
        app.sendBroadcast(progress);
        shadowOf(Looper.getMainLooper()).idle();

        View view = rowView(activity, 0);
        assertEquals(40, ((ProgressBar) view.findViewById(R.id.progress)).getProgress());
        assertEquals(app.getString(R.string.msg_remaining, "02:05"),
                ((TextView) view.findViewById(R.id.textDesc)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.textAbort).getVisibility());
    }

    @Test
    public void showOfADoneRowOpensThePreview() throws Exception {
        MakeActivity activity = boardWith(RuntimeEnvironment.getApplication(),
                row("shown", "content://media/external/images/media/9"));

        rowView(activity, 0).findViewById(R.id.textShow).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The preview is shown as a fragment tagged "dialog".
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") instanceof PreviewFragment);
    }

    @Test
    public void aDoneRowViewReusedForAWaitingRowShowsOnlyAbort() throws Exception {
        Bundle done = row("reused", "content://media/external/images/media/6");
        Bundle waiting = row("pending", null);
        new File(waiting.getString("workPath")).delete();
        MakeActivity activity = boardWith(RuntimeEnvironment.getApplication(), done, waiting);
        ListView list = (ListView) activity.findViewById(R.id.list_make);

        // Row 0's view, built for a done row, is passed as the convertView for the waiting row.
        // Its buttons must then be reset: abort visible, and show, delete and share gone.
        View view = list.getAdapter().getView(1, rowView(activity, 0), list);

        assertEquals(View.VISIBLE, view.findViewById(R.id.textAbort).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.textShow).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.textDelete).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.textShare).getVisibility());
    }

    @Test
    public void deleteOfAFailedRowRemovesItsFilesAndTheRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // "error" as the resultUri marks a failed row.
        Bundle failed = row("failed", "error");
        Bundle other = row("other", "content://media/external/images/media/8");
        MakeActivity activity = boardWith(app, failed, other);

        rowView(activity, 0).findViewById(R.id.textDelete).performClick();

        // Delete removes both the GIF and the work file, then drops the row, leaving only the
        // other one.
        assertFalse(new File(failed.getString("gifPath")).exists());
        assertFalse(new File(failed.getString("workPath")).exists());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.list_make)).getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals(other.getString("gifPath"), ((Bundle) rows.getItem(0)).getString("gifPath"));
    }

    @Test
    public void abortOfTheLastRowTellsTheServiceAndReturnsAnEmptyList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle waiting = row("waiting", null);
        new File(waiting.getString("workPath")).delete();
        MakeActivity activity = boardWith(app, waiting);
        // Clears the services recorded while the board opened, so the next one read is the abort
        // command.
        shadowOf(app).clearStartedServices();

        rowView(activity, 0).findViewById(R.id.textAbort).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent command = shadowOf(app).getNextStartedService();
        // Type 4 is the abort command, and "url" names the row's gifPath.
        assertEquals(4, command.getIntExtra("type", -1));
        assertEquals(waiting.getString("gifPath"), command.getStringExtra("url"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With its only row aborted, the board finishes with RESULT_OK and an empty row list.
        assertTrue(shadowOf(activity).getResultIntent().getParcelableArrayListExtra("madeGifPaths").isEmpty());
    }

    @Test
    public void ratingWithNoMarketAppStillLeavesTheBoard() {
        Application app = RuntimeEnvironment.getApplication();
        MakeActivity activity = boardWith(app);
        // An app count of 10 makes back show the rating dialog.
        PrefsDialogHelper.saveAppCount(activity, 10);
        // online, on a device with no app for the market link
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        // checkActivities(true) makes starting an intent that no activity resolves fail, as on a
        // device with no market app.
        shadowOf(app).checkActivities(true);

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Even though the market link cannot open, the count is set to -1 and the board still
        // finishes.
        assertEquals(-1, PrefsDialogHelper.getAppCount(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuStopsTheService() {
        MakeActivity activity = boardWith(RuntimeEnvironment.getApplication());

        // The menu item stops MakeService and closes the board.
        shadowOf(activity).clickMenuItem(R.id.menu_service_check);

        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MakeService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
