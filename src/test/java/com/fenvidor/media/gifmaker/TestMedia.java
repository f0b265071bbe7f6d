package com.fenvidor.media.gifmaker;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;

/**
 * Registers the media-provider stand-in for authority "media", as the device has it.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static MediaProvider install() {
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }
}
