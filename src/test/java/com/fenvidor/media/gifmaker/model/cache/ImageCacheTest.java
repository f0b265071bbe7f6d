/*
 * Tests the two-level image cache and the parts built on it. ImageCache is filled and checked in
 * memory, then emptied in memory so that a read can only come from disk. DiskCachedBitmapLoader
 * and CacheService are checked by removing the source or by counting the files written into the
 * thumbnail disk cache.
 */
package com.fenvidor.media.gifmaker.model.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenvidor.media.gifmaker.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    /**
     * A 24x16 bitmap of one colour, so width and pixel checks after decoding have known values.
     */
    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void storesInMemoryAndOnDisk() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCache.CacheOptions options = new ImageCache.CacheOptions(context, "test_cache");
        options.diskCacheSize = 1024 * 1024;
        // PNG is lossless, so the exact Color.RED check after the disk read holds.
        options.compressFormat = Bitmap.CompressFormat.PNG;
        ImageCache cache = ImageCache.createCache(options);
        cache.flush(); // opens the disk level, as the loaders' first command does
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), solid(Color.RED));

        cache.addBitmapToCache("key", drawable);
        assertSame(drawable, cache.getBitmapFromMemCache("key"));

        // Emptying only the memory level makes the next read prove that the bitmap also reached
        // disk.
        cache.clearMemoryCache();
        assertNull(cache.getBitmapFromMemCache("key"));
        Bitmap fromDisk = cache.getBitmapFromDiskCache("key");
        assertNotNull(fromDisk);
        assertEquals(24, fromDisk.getWidth());
        assertEquals(Color.RED, fromDisk.getPixel(3, 3));
        // A key never stored reads back as null rather than some other entry.
        assertNull(cache.getBitmapFromDiskCache("other"));
    }

    @Test
    public void frameLoaderDecodesAFileOnceAndThenServesItFromItsDiskCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file below is 24x16, and the first two size arguments, 12 and 8, give the 12-pixel
        // width the test expects.
        DiskCachedBitmapLoader loader = new DiskCachedBitmapLoader(context, 12, 8, 24, 16, true);
        // Opens the loader's disk cache before the first getBitmap.
        loader.openCache();
        String url = "file://" + file.getAbsolutePath();

        Bitmap loaded = loader.getBitmap(url);
        assertEquals(12, loaded.getWidth());
        // Deleting the source means the following read can only be answered from the loader's disk
        // cache.
        file.delete();
        Bitmap cached = loader.getFromDiskCache(url);
        assertNotNull(cached);
        assertEquals(Color.GREEN, cached.getPixel(1, 1));
    }

    @Test
    public void precacheServiceWritesAThumbnailOfAPhoto() throws Exception {
        TestMedia.install();
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", photo.getAbsolutePath());
        values.put("mime_type", "image/png");
        // Registers the PNG in the fake media store, so the service finds one photo to make a
        // thumbnail of.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Starts the service with a 32-pixel thumbnail size and delivers one start command.
        Robolectric.buildService(CacheService.class, new Intent().putExtra("thumb_size", 32)).create().startCommand(0, 1);
        File dir = ImageCache.getDiskCacheDir(context, "thumbnails");
        // Polls until the service, working off the test thread, has written a file, then requires
        // exactly one for the single photo.
        TestMedia.waitFor(() -> thumbnails(dir) > 0);
        assertEquals(1, thumbnails(dir));
    }

    /**
     * Counts files in the cache folder whose names end in ".0". A folder that cannot be listed
     * gives 0.
     */
    private static int thumbnails(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".0"));
        return files == null ? 0 : files.length;
    }
}
