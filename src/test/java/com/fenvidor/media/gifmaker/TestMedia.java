package com.fenvidor.media.gifmaker;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the media-provider stand-in for authority "media", as the device has it, once
 * GifApp's start-up thread has settled the app's folders (the tests' folders depend on them).
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static MediaProvider install() {
        for (int i = 0; i < 400 && !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains("pref_save_folder"); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Runs the main looper until the condition holds (about 3 s at most), then asserts it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
