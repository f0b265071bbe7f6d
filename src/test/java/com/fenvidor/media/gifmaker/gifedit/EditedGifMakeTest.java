/*
 * Runs the GIF editor from three blue photos through GifEditActivityTest's helpers. It applies the
 * crop screen's region and the user's yellow sticker. It then takes the bundle from the started
 * make screen and runs GifMakeTask on it directly. Finally it decodes the GIF written to the
 * bundle's gifPath and checks the frame count, that the size matches the edited display size, and
 * the colour at the middle and at a corner. Main-looper idles after each step let posted UI work
 * run before the next step reads it.
 */
package com.fenvidor.media.gifmaker.gifedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.TestMedia;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.crop.CropImageView;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;
import com.fenvidor.media.gifmaker.make.GifMakeTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditedGifMakeTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropAndStickerMadeInTheEditorShowInTheMadeGif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Storage permissions are granted before the editor opens, so it can read and write
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        // Registers 100000 total blocks, with 50000 free and 50000 available, on external storage,
        // so StatFs queries there return these numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The user sticker folder is the stickers folder path with ".user" appended. The one
        // 256x256 yellow PNG in it is the sticker picked later.
        File userStickers = new File(GifApp.getStickersDir() + ".user");
        userStickers.mkdirs();
        Bitmap star = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        star.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(new File(userStickers, "star.png"))) {
            star.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GifEditActivity activity = GifEditActivityTest.open(GifEditActivityTest.streamIntent(
                GifEditActivityTest.photos(Color.BLUE, Color.BLUE, Color.BLUE)));

        // crop: the crop screen's own region, applied
        activity.findViewById(R.id.text_crop).performClick();
        idle();
        activity.getFragmentManager().executePendingTransactions();
        View crop = ((GifCropFragment) activity.fragment).getView();
        CropImageView cropView = (CropImageView) crop.findViewById(R.id.crop_image);
        // Polls for up to 10 s until the crop view has computed its crop regions. Applying the
        // crop earlier would have no region to use.
        for (long end = System.currentTimeMillis() + 10000; cropView.cropRegions.isEmpty() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
        crop.findViewById(R.id.text_right).performClick();
        idle();
        // sticker: the user's yellow sticker on the current frame
        activity.findViewById(R.id.text_sticker).performClick();
        idle();
        activity.getFragmentManager().executePendingTransactions();
        View deco = ((DecoStickerFragment) activity.fragment).getView();
        deco.findViewById(R.id.text_user_sticker).performClick();
        ((GridView) deco.findViewById(R.id.grid_sticker)).performItemClick(null, 1, 1);
        deco.findViewById(R.id.text_confirm_s).performClick();
        deco.findViewById(R.id.text_right).performClick();
        idle();
        // The edit state is captured before the make, to compare its display size with the GIF's.
        GifInfo info = activity.getGifInfo();

        activity.findViewById(R.id.image_right).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Bundle extra = shadowOf(activity).getNextStartedActivity().getBundleExtra("extra");
        // the make board's worker runs the job from this bundle
        GifMakeTask task = new GifMakeTask(app, extra.getString("gifPath"), extra, null);
        task.execute();
        task.get();
        idle();

        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(Files.readAllBytes(new File(extra.getString("gifPath")).toPath())));
        assertEquals(3, decoder.getFrameCount());
        // The crop must shrink the width below 64 pixels, and the GIF must come out at exactly the
        // edited display size.
        assertTrue(info.getDisplayWidth() < 64);
        assertEquals(info.getDisplayWidth(), decoder.getWidth());
        assertEquals(info.getDisplayHeight(), decoder.getHeight());
        // the sticker sits at the middle of the crop, over the blue photo
        Bitmap first = decoder.getFrame(0);
        int middle = first.getPixel(decoder.getWidth() / 2, decoder.getHeight() / 2);
        // Yellow has high red and green and low blue. The middle pixel is expected to be the
        // sticker, and pixel (1, 1) the blue photo around it.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) > 200 && Color.blue(middle) < 60);
        assertTrue(Color.blue(first.getPixel(1, 1)) > 200 && Color.red(first.getPixel(1, 1)) < 60);
    }
}
