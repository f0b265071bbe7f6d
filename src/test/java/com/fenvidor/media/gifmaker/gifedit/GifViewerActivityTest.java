/*
 * Robolectric tests for GifViewerActivity, each built from an intent the way another app would
 * send it. The first test shares a GIF whose three frames have delays of 200, 70 and 300 ms. It
 * pauses playback, steps through the frames with the next and previous buttons, opens the editor
 * and passes the editor's result back through the viewer. The second test sends a JPEG labelled as
 * image/gif and expects the viewer to give up at once.
 */
package com.fenvidor.media.gifmaker.gifedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewerActivityTest {

    @Test
    public void stepsFramesOfASharedGifAndOpensTheEditorWithItsDelays() throws Exception {
        // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list is the form a multi-item share takes, and
        // setClass points it straight at the viewer.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> stream = new ArrayList<>();
        stream.add(Uri.fromFile(GifEditActivityTest.gifFile("shared.gif")));
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, stream);
        send.setClass(RuntimeEnvironment.getApplication(), GifViewerActivity.class);
        GifViewerActivity viewer = Robolectric.buildActivity(GifViewerActivity.class, send).setup().get();
        GifImageView gif = (GifImageView) viewer.findViewById(R.id.preview);

        // Once play is clicked the view is not animating, so any index change after this comes
        // only from the next and previous buttons.
        viewer.findViewById(R.id.gif_play).performClick();
        assertFalse(gif.isAnimating());
        // The start index is read after pausing because the animation may already have moved past
        // frame 0.
        int start = gif.getCurrentFrameIndex();
        viewer.findViewById(R.id.gif_next).performClick();
        viewer.findViewById(R.id.gif_next).performClick();
        // Running the main looper applies posted UI updates, such as the counter text, before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Indices wrap modulo the frame count of 3, so two steps from index 2 land on (2+2)%3 = 1.
        assertEquals((start + 2) % 3, gif.getCurrentFrameIndex());
        // The counter shows a 1-based index over the frame count, so index 1 reads "2/3".
        assertEquals((start + 2) % 3 + 1 + "/3", ((TextView) viewer.findViewById(R.id.text_curr_count)).getText().toString());
        // Three steps back over three frames end where they began, so previous wraps too; for
        // example 1 goes to 0, then 2, then 1.
        viewer.findViewById(R.id.gif_prev).performClick();
        viewer.findViewById(R.id.gif_prev).performClick();
        viewer.findViewById(R.id.gif_prev).performClick();
        assertEquals((start + 2) % 3, gif.getCurrentFrameIndex());
        assertTrue(((TextView) viewer.findViewById(R.id.text_file_size)).getText().length() > 0);

        viewer.findViewById(R.id.image_right).performClick();
        // The shadow records the started intent instead of launching the editor.
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GifEditActivity.class.getName(), edit.getComponent().getClassName());
        // One delay in milliseconds per frame, in frame order.
        assertArrayEquals(new int[] {200, 70, 300}, edit.getIntArrayExtra("frameDelays"));
        assertTrue(edit.getBooleanExtra("firstTransparency", false));

        // The result code 1 and the "output" extra must come back unchanged from the viewer, which
        // finishes on receiving them.
        shadowOf(viewer).receiveResult(edit, 1, new Intent().putExtra("output", "made.gif"));
        assertTrue(viewer.isFinishing());
        assertEquals(1, shadowOf(viewer).getResultCode());
        assertEquals("made.gif", shadowOf(viewer).getResultIntent().getStringExtra("output"));
    }

    @Test
    public void closesOnAJpegSentAsAGif() throws Exception {
        // The name and the declared type both say GIF but the bytes are JPEG, so only decoding the
        // file can reveal the mismatch.
        File jpeg = new File(Environment.getExternalStorageDirectory(), "photo.gif");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(jpeg), "image/gif")
                .setClass(RuntimeEnvironment.getApplication(), GifViewerActivity.class);
        GifViewerActivity viewer = Robolectric.buildActivity(GifViewerActivity.class, view).setup().get();
        // The viewer finishes during setup, and RESULT_CANCELED tells the caller that nothing was
        // shown.
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
    }
}
