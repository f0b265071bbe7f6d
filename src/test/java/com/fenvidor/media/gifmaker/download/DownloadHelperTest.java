/*
 * Checks DownloadHelper.download against an HttpServer on the loopback address, whose port is
 * stored under the server_url preference. The tests pass download URLs on another host, and they
 * expect the file path to be fetched from that server. The server answers only
 * /files/sticker_1.zip, with a zip of one entry, so the tests can check both unzipping and a
 * missing pack. Results come through a callback on the main looper, which await() pumps.
 */
package com.fenvidor.media.gifmaker.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.SuccessCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private static final byte[] STICKER = {1, 2, 3, 4, 5};
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        // The chosen port is read back for the preference.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is registered, so a request for any other file gets a 404 from
        // HttpServer. missingPackGivesNull relies on that.
        server.createContext("/files/sticker_1.zip", exchange -> {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("pack/s1.png"));
                out.write(STICKER);
                out.closeEntry();
            }
            // The zip is built in memory first so that its exact length can go in the response
            // headers.
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls for up to 200 × 50 ms, about 10 s, idling the main looper so a posted callback can
     * run. The result is wrapped in an array so that a null folder can be told apart from a
     * callback that has not run yet.
     */
    private String await(AtomicReference<Object[]> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback was called", result.get() != null);
        return (String) result.get()[0];
    }

    @Test
    public void stickerPackIsFetchedFromTheServerAndUnzippedIntoTheStickerFolder() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        DownloadHelper.download(activity, "https://assets.example/files/sticker_1.zip",
                (SuccessCallback<String>) folder -> result.set(new Object[]{folder}));

        // The callback should get the stickers folder, and the zip's entry should be extracted
        // under it with its own subfolder.
        assertEquals(GifApp.getStickersDir(), await(result));
        assertArrayEquals(STICKER, Files.readAllBytes(new File(GifApp.getStickersDir(), "pack/s1.png").toPath()));
    }

    @Test
    public void packUrlWithASlashInItsQueryIsFetched() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // HttpServer matches contexts on the path only. A slash in the query must not change the
        // path or file name that is fetched.
        DownloadHelper.download(activity, "https://assets.example/files/sticker_1.zip?src=packs/new",
                (SuccessCallback<String>) folder -> result.set(new Object[]{folder}));

        assertEquals(GifApp.getStickersDir(), await(result));
    }

    @Test
    public void missingPackGivesNull() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        DownloadHelper.download(activity, "https://downloads.example/files/gifcon_1.zip",
                (SuccessCallback<String>) folder -> result.set(new Object[]{folder}));

        assertEquals(null, await(result));
        // After the failure, no file named after the pack may stay in the cache folder.
        assertFalse(new File(activity.getCacheDir(), "gifcon_1.zip").exists());
    }
}
