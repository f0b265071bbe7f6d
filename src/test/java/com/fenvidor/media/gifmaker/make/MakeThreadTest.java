/*
 * Tests for the background maker thread and its service binder, run under Robolectric with native
 * graphics. Each test builds tasks from photo infos made by GifMakeTaskTest, feeds them to a
 * MakeThread or to the binder, and checks the queue counters along with the intents the
 * application broadcast. setUp installs the test media and marks external storage as mounted
 * before every test, and one test then switches storage to removed. Broadcasts are read back from
 * the application's shadow and filtered by their "type" extra.
 */
package com.fenvidor.media.gifmaker.make;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenvidor.media.gifmaker.IMakeService;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeThreadTest {
    /**
     * Used both as the context handed to MakeThread and as the shadow whose recorded broadcasts
     * the tests inspect.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs first so that the media and storage fakes exist before the photo infos or any
        // thread touches them.
        TestMedia.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Collects every intent broadcast so far whose int extra "type" equals the given value.
     * Intents without that extra read as -1, so they never match a non-negative type.
     */
    private List<Intent> broadcasts(int type) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getIntExtra("type", -1) == type) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void pauseAllParksEveryWaitingTaskAndAnnouncesThemPaused() {
        MakeThread worker = new MakeThread(app);
        for (int i = 0; i < 3; i++) {
            GifInfo info = GifMakeTaskTest.photoInfo(app, "waiting" + i);
            // Only queued here; nothing runs until startProcessing, so all three tasks are still
            // waiting when pauseAll is called.
            worker.addTask(info.gifPath, info.getExtra());
        }

        worker.pauseAll();

        assertEquals(0, worker.getWaitingCount());
        assertEquals(3, worker.getPausedCount());
        // Drops the intents sent while adding and pausing, so the count below sees only what
        // broadcastAllTasks sends: one type-6 intent for each of the three paused tasks.
        shadowOf(app).clearBroadcastIntents();
        worker.broadcastAllTasks();
        List<Intent> states = broadcasts(6);
        assertEquals(3, states.size());
        for (Intent state : states) {
            assertTrue(state.getBooleanExtra("is_paused", false));
        }
    }

    @Test
    public void aRunningTaskDeletedIsNotAnnouncedAsFinished() throws Exception {
        MakeThread worker = new MakeThread(app);
        GifInfo info = GifMakeTaskTest.photoInfo(app, "deleted");
        worker.addTask(info.gifPath, info.getExtra());
        worker.startProcessing();
        // Polls every 20 ms for up to 300 rounds (about 6 s) until the worker thread has picked up
        // the task.
        for (int i = 0; i < 300 && worker.getRunningCount() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, worker.getRunningCount());

        worker.deleteTask(info.gifPath);

        assertEquals(0, worker.getRunningCount());
        // Nothing with type 1 may have been broadcast at any point since setUp.
        assertTrue(broadcasts(1).isEmpty());
    }

    @Test
    public void aTaskAddedThroughTheBinderWithoutStorageIsRefusedWithAToast() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        IMakeService binder = (IMakeService) Robolectric.buildService(MakeService.class).create().get()
                .onBind(new Intent());
        GifInfo info = GifMakeTaskTest.photoInfo(app, "remote");
        // A one-slot array lets the lambda hand back anything the call throws, because a captured
        // local must be effectively final.
        Throwable[] thrown = new Throwable[1];
        // a client's call arrives on a binder thread, which has no looper
        Thread caller = new Thread(() -> {
            try {
                binder.addTask(info.gifPath, info.getExtra());
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        caller.start();
        caller.join();
        // Runs what the service posted to the main looper from the caller thread, so the toast
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(thrown[0]);
        assertEquals("No SD card", ShadowToast.getTextOfLatestToast());
    }
}
