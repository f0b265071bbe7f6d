/*
 * Checks MediaManager against the fake media store: images are written and registered, then read
 * back by buckets and by a bucket query. Three photos go into two folders with distinct dates, so
 * the counts, the sort order and the stored rotation and width can each be traced to one call.
 */
package com.fenvidor.media.gifmaker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.model.list.MediaItems;
import com.fenvidor.media.gifmaker.model.source.ImageSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaManagerTest {

    @Test
    public void registersImagesThenListsBucketsAndItems() {
        // Installs the fake media store before the resolver is used.
        TestMedia.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File root = Environment.getExternalStorageDirectory();
        String trips = new File(root, "Trips").getAbsolutePath();
        String pets = new File(root, "Pets").getAbsolutePath();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);

        // with a bitmap the file is written, then registered
        Uri first = MediaManager.addImage(resolver, "a", 1000L, null, trips, "a.jpg", "image/jpeg", bitmap, null,
                new int[] { 90 });
        MediaManager.addImage(resolver, "b", 2000L, null, trips, "b.jpg", "image/jpeg", bitmap, null, new int[1]);
        MediaManager.addImage(resolver, "c", 3000L, null, pets, "c.jpg", "image/jpeg", bitmap, null, new int[1]);
        assertNotNull(first);
        // The URI returned on insert must also be found by looking up the file's full path.
        assertEquals(first, MediaManager.getContentUri(resolver, null, trips + "/a.jpg"));

        List<AlbumInfo> albums = ImageSet.listBuckets(resolver, "image/gif", false);
        assertEquals(2, albums.size());
        // The test does not rely on bucket order, so it picks the Trips album by name.
        AlbumInfo tripAlbum = albums.get(0).name.equals("Trips") ? albums.get(0) : albums.get(1);
        assertEquals(2, tripAlbum.count);
        assertEquals(MediaManager.getBucketId(trips), tripAlbum.folder);

        // Limits the query to the Trips bucket id returned by listBuckets, so c.jpg in Pets is
        // excluded.
        MediaItems items = MediaManager.queryMedia(resolver, MediaManager.Scope.ALL, 1, 3, tripAlbum.folder);
        assertEquals(2, items.getCount());
        // date descending
        assertEquals(trips + "/b.jpg", items.getItem(0).getPath());
        // With newest first, b.jpg (date 2000) comes at 0 and a.jpg (date 1000) at 1, which
        // carries the 90 rotation and the 30-pixel bitmap width.
        assertEquals(90, items.getItem(1).getRotation());
        assertEquals(30, items.getItem(1).getWidth());
        // Closes the result set the items hold.
        items.close();
    }
}
