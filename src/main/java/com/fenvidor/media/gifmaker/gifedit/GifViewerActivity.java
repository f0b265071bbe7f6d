/*
 * Shows a GIF taken from the launching intent and lets the user play, pause and step through its
 * frames before opening the editor. onCreate finds the Uri (the intent data, else EXTRA_STREAM for
 * send actions) and resolves it to a file path. loadGif then reads the whole file into the
 * GifImageView and records the transparent color and frame delays. hideControls starts playback
 * and slides the control panel away; showControls stops playback and slides the panel in.
 * onRightClicked passes the Uri and the recorded values to GifEditActivity, and a result code 1
 * from it is relayed back to this activity's caller.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.os.Build;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.BaseActivity;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder2;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifHeaderParser;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifImageView;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GifViewerActivity extends BaseActivity {

    private final static String TAG = GifViewerActivity.class.getSimpleName();
    protected GifImageView gifView;
    protected ImageView playButton;
    private TextView frameCountView;
    private View controlPanel;
    /**
     * Returned to the caller as is_refresh on back; in the code here it only changes when restored
     * from saved state.
     */
    private boolean isRefresh = false;
    private Uri savedUri = null;
    /**
     * Set once loadGif finds a transparent color; firstTransColor has meaning only while this is
     * true.
     */
    private boolean firstTransparency = false;
    private int firstTransColor;
    /**
     * Per-frame delays from the decoder, passed on to the editor; null until a GIF has loaded.
     */
    private int[] frameDelays = null;
    /**
     * Hiding the panel always restarts playback, even when the panel is already hidden.
     */
    private void hideControls() {
        gifView.startAnimation();
        if (controlPanel != null) {

            Animation ani = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
            controlPanel.setAnimation(ani);
            controlPanel.setVisibility(View.GONE);
        }

    }
    /**
     * The keys must match the ones written in onSaveInstanceState. A missing key yields false, 0
     * or null.
     */
    private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedUri = savedInstanceState.getParcelable("mSavedUri");
            isRefresh = savedInstanceState.getBoolean("isRefresh", false);
            firstTransparency = savedInstanceState.getBoolean("firstTransparency", false);
            firstTransColor = savedInstanceState.getInt("firstTransColor", 0);
            frameDelays = savedInstanceState.getIntArray("delays");
        }
    }

    /**
     * Returns false after logging any Exception or OutOfMemoryError, and the stream is closed in
     * every case.
     */
    private boolean loadGif(String srcPath) {
        Exception error = null;
        OutOfMemoryError mError = null;
        InputStream istr = null;
        try {
            File file = new File(srcPath);
            int length = (int) file.length();
            istr = new FileInputStream(file);
            byte[] tmp = new byte[length];
            int i = 0;
            // read may return fewer bytes than requested, so the loop keeps reading until the
            // buffer holds the whole file.
            while (i != tmp.length) {
                i += istr.read(tmp, i, tmp.length - i);
            }
            gifView.setBytes(tmp);
            GifHeaderParser parser = gifView.getHeaderParser();
            GifDecoder2 decoder=new GifDecoder2(parser);
            Integer color = decoder.getTransparentColor();
            // A null color means no transparent color was found; the flag is left as it was rather
            // than reset.
            if (color != null) {
                firstTransparency = true;
                firstTransColor = color.intValue();
            }
            frameDelays = decoder.getFrameDelays();
            return true;
        } catch (Exception e) {
            error = e;
            Log.e(TAG, " Error : ", error);
        } catch (OutOfMemoryError mle) {
            mError = mle;
            Log.e(TAG, " OutOfMemoryError : ", mError);
        } finally {
            ImageUtil.closeSilently(istr);
        }
        return false;
    }

    /**
     * Stops playback on every call, but animates the panel only when it is not already visible.
     */
    private void showControls() {
        gifView.stopAnimation();
        if (controlPanel != null && controlPanel.getVisibility() != View.VISIBLE) {

            Animation ani = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
            controlPanel.setAnimation(ani);
            controlPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getActivityName() {
        return TAG;
    }

    @Override
    protected int getContainer() {
        return R.layout.page_gif_viewer2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.info(TAG, " onActivityResult " + requestCode + " result " + resultCode + "  data   " + data);
        if (resultCode == 1) {
            Intent result = new Intent();
            if (data != null) {
                result.putExtra("output", data.getStringExtra("output"));
            }
            setResult(resultCode, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        gifView.clear();
        Intent intent = new Intent();
        intent.putExtra("is_refresh", isRefresh);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.view_gif);

        frameCountView = (TextView) findViewById(R.id.text_curr_count);
        controlPanel = findViewById(R.id.panel_ctrl);
        gifView = (GifImageView) findViewById(R.id.preview);
        gifView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap toggles state: while playing it pauses and shows the controls, while
                // paused it plays and hides them.
                if (gifView.isAnimating()) {
                    showControls();
                } else {
                    hideControls();
                }
            }
        });

        gifView.setOnFrameAvailable(new GifImageView.OnFrameAvailable() {

            @Override
            public Bitmap onFrameAvailable(Bitmap bitmap) {
                // Posts the counter update to the UI thread, whichever thread delivers the frame,
                // and returns the bitmap unchanged. The counter is 1-based, so index 0 of 12
                // frames shows 1/12.
                GifViewerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int pos = gifView.getCurrentFrameIndex();
                        if (pos >= 0) {
                            if (frameCountView != null) {
                                frameCountView.setText((pos + 1) + "/" + gifView.getFrameCount());
                            }
                        }
                    }
                });
                return bitmap;
            }

        });

        playButton = (ImageView) findViewById(R.id.gif_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon changes together with the toggle, so it shows ic_menu_over_video while
                // paused and ic_menu_stop while playing.
                if (gifView.isAnimating()) {
                    playButton.setImageResource(R.drawable.ic_menu_over_video);

                    showControls();
                } else {
                    playButton.setImageResource(R.drawable.ic_menu_stop);
                    hideControls();
                }

            }
        });
        ((ImageView) findViewById(R.id.gif_next)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stepping pauses playback first. A negative index means no frame is current, and
                // the step is then skipped.
                if (gifView.isAnimating()) {
                    showControls();
                }
                int pos = gifView.getCurrentFrameIndex();
                if (pos >= 0) {
                    // Wraps past the end: with 10 frames, index 9 goes to 0.
                    pos = (pos + 1) % gifView.getFrameCount();
                    gifView.gotoFrame(pos);
                }
            }
        });
        ((ImageView) findViewById(R.id.gif_prev)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gifView.isAnimating()) {
                    showControls();
                }

                int pos = gifView.getCurrentFrameIndex();
                if (pos >= 0) {
                    pos = pos - 1;
                    // Wraps before the start: with 10 frames, index 0 goes to 9.
                    if (pos < 0) {
                        pos = gifView.getFrameCount() - 1;
                    }
                    gifView.gotoFrame(pos);
                }
            }
        });

        // On recreation the Uri comes from the bundle instead of the intent.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {

            // Get the source media's Uri
            savedUri = getIntent().getData();
            if (savedUri == null) {
                String action = getIntent().getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_SEND)) {
                        savedUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        // When several items are shared, only the first one is shown.
                        ArrayList<Parcelable> list = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (list != null && list.size() > 0) {
                            savedUri = (Uri) list.get(0);
                        }
                    }

                }
            }

        }

        // Resolve the Uri to an actual file path
        String srcPath = UriUtil.getFilePath(savedUri);
        if (srcPath == null) {
            // No file path yet; resolve the Uri first and try again
            savedUri = UriUtil.resolveImageUri(this, savedUri);
            srcPath = UriUtil.getFilePath(savedUri);
        }
        // A null path or a failed load finishes with RESULT_CANCELED. On success the file size is
        // shown and hideControls starts playback.
        if (!(srcPath != null && loadGif(srcPath))) {
            AppLogger.info(TAG, " srcPath = %s ", srcPath);
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            TextView fileSize = (TextView) findViewById(R.id.text_file_size);
            fileSize.setText(FileUtil.formatSize(new File(srcPath).length()));
            hideControls();
            Analytics.sendScreen(this, TAG, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gifView.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground stops playback and leaves the panel visible, and onStop does the
        // same.
        showControls();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRightClicked() {
        Intent intent = new Intent();
        intent.setClass(this, GifEditActivity.class);
        intent.setData(savedUri);
        intent.putExtra("is_vedio", false);
        intent.putExtra("firstTransparency", firstTransparency);
        if (firstTransparency) {
            intent.putExtra("firstTransColor", firstTransColor);
        }
        intent.putExtra("frameDelays", frameDelays);
        startActivityForResult(intent, 22);
        overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Uri is stored only when known; otherwise restoreState reads it back as null.
        if (savedUri != null) {
            outState.putParcelable("mSavedUri", savedUri);
        }
        outState.putBoolean("isRefresh", isRefresh);
        outState.putBoolean("firstTransparency", firstTransparency);
        outState.putInt("firstTransColor", firstTransColor);
        // Saved under "delays", the key restoreState reads, which differs from the "frameDelays"
        // intent extra.
        outState.putIntArray("delays", frameDelays);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        showControls();
    }

}
