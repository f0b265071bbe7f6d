package com.fenvidor.media.gifmaker.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeActivityTest {

    /** The intent GifEditActivity sends after writing the work file. */
    static Intent makeIntent(Application app, GifInfo info, boolean filtered) {
        File work = new File(info.workPath);
        work.getParentFile().mkdirs();
        FileUtil.writeEncryptedFile(app, work.getParent(), work.getName(), GifInfo.toJson(info, app));
        Intent intent = new Intent(app, MakeActivity.class);
        intent.putParcelableArrayListExtra("madeGifPaths", new ArrayList<Bundle>());
        intent.putExtra("overwrite", true);
        intent.putExtra("extra", info.getExtra());
        intent.putExtra("is_filter", filtered);
        return intent;
    }

    @Test
    public void makesTheGifInTheServiceAndReturnsItOnBack() throws Exception {
        TestMedia.install();
        Application app = RuntimeEnvironment.getApplication();
        GifInfo info = GifMakeTaskTest.photoInfo(app, "board");
        Activity activity = Robolectric.buildActivity(MakeActivity.class, makeIntent(app, info, false)).setup().get();

        // the system's part: run MakeService in its process for every command the board sends
        ShadowApplication shadowApp = shadowOf(app);
        Intent command = shadowApp.getNextStartedService();
        assertEquals(MakeService.class.getName(), command.getComponent().getClassName());
        ServiceController<MakeService> service = Robolectric.buildService(MakeService.class, command).create();
        service.get().onStartCommand(command, 0, 1);
        long end = System.currentTimeMillis() + 90000;
        String resultUri = null;
        while (resultUri == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowApp.getNextStartedService()) != null; ) {
                service.get().onStartCommand(next, 0, 2);
            }
            Thread.sleep(20);
            ArrayList<Bundle> made = activity.getIntent().getParcelableArrayListExtra("madeGifPaths");
            if (!made.isEmpty() && !TextUtils.isEmpty(made.get(0).getString("resultUri"))) {
                resultUri = made.get(0).getString("resultUri");
            }
        }

        assertNotNull(resultUri);
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.load(info.gifPath));
        assertEquals(3, decoder.getFrameCount());
        assertEquals(resultUri, MediaManager.getContentUri(app.getContentResolver(), null, info.gifPath).toString());
        assertTrue(new File(info.workPath).exists());
        assertTrue(new File(GifApp.getWorkDir() + "/.thumbnail/board.png").exists());

        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<Bundle> returned = result.getParcelableArrayListExtra("madeGifPaths");
        assertEquals(info.gifPath, returned.get(0).getString("gifPath"));
        assertEquals(resultUri, returned.get(0).getString("resultUri"));
    }
}
