/*
 * Shows a preview of a video taken from the launching intent and hosts the VideoFragment that
 * controls it. onCreate finds a file path from a shared stream, the intent data or a "videoPath"
 * extra, then reads the thumbnail size, rotation and duration and commits a new fragment. The
 * fragment hands its ForcedVideoView back through attachVideoView, which sizes the view and wires
 * up prepared, error, completion and touch callbacks that report back to the fragment. The
 * playback methods of PlayerHost use videoView, so they need attachVideoView to have run first.
 * Size, source, position and playing state are saved and restored across recreation, and
 * finishWithResult sends an "is_refresh" flag back to the caller.
 */
package com.fenvidor.media.gifmaker.gifedit.video;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.BaseActivity;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.Analytics;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.UiUtils;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;
import com.fenvidor.media.gifmaker.video.ForcedVideoView;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Activity to preview the chosen / built video file.
 */
public class VideoPlayerActivity extends BaseActivity implements VideoFragment.PlayerHost {

    /**
     * Used as the log tag, as the activity name and as the analytics screen name.
     */
    private static final String logTag = VideoPlayerActivity.class.getSimpleName();
    private Uri videoUri = null;
    private String videoPath = null;
    /**
     * Stays 200 by 200 unless onCreate can build a thumbnail or the values come back from saved
     * state.
     */
    private int videoWidth = 200;
    private int videoHeight = 200;
    /**
     * A value of -1 means there is no saved position; the prepared callback passes it to
     * hideControls.
     */
    private int savedPosition = -1;
    private boolean resumePlaying = true;
    private BitmapDrawable thumbnail = null;
    /**
     * Set by the prepared callback and by a successful error retry; onRightClicked stops it.
     */
    MediaPlayer mediaPlayer;
    boolean videoReady = false;


    /**
     * Always returns RESULT_OK. The "output" extra is copied from the launching intent only when
     * it is present. Back navigation passes true and the early exits in onCreate pass false.
     */
    private void finishWithResult(boolean isRefresh) {
        String fileName = null;
        Intent got = getIntent();
        if (got != null) {
            fileName = got.getStringExtra("output");
        }
        Intent data = new Intent();
        data.putExtra("is_refresh", isRefresh);
        if (fileName != null)
            data.putExtra("output", fileName);
        setResult(RESULT_OK, data);
        finish();
    }

    private VideoFragment fragment;

    /**
     * Looks up the fragment in the container only while the cached field is null. onCreate also
     * sets the field directly, so this finds the fragment before its transaction has run.
     */
    private VideoFragment getFragment() {
        if (fragment == null) {
            fragment = (VideoFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        }
        return fragment;
    }


    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void play(int newPos) {
        // A position of zero or less does not seek, so playback starts from wherever the view
        // already is.
        if (newPos > 0)
            seekTo(newPos);
        videoView.start();
    }

    private ForcedVideoView videoView;

    @Override
    public void attachVideoView(final ForcedVideoView player, final View holder) {
        // With a null player, videoView stays unset and the PlayerHost methods that use it cannot
        // run.
        if (player == null)
            return;

        AppLogger.info(logTag, " prepareVideo 1 " + videoPath);
        videoView = player;

        videoView.setVisibility(android.view.View.VISIBLE);
        // The file path takes priority, and the URI is used only when no path is known.
        if (videoPath != null)
            videoView.setVideoPath(videoPath);
        else
            videoView.setVideoURI(videoUri);
        AppLogger.info(logTag, " prepareVideo 2 ");
        if (thumbnail != null) {
        }
        // Portrait fits both video sides into the shorter screen side. For a 1080x1920 screen and
        // a 640x360 video, the ratios are 1080/640=1.6875 and 1080/360=3, so the smaller one,
        // 1.6875, is used.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float _height = metrics.heightPixels;
        float _width = metrics.widthPixels;
        float ratio = 1f;
        if (!UiUtils.isLandscape(this)) {
            float min = Math.min(_width, _height);
            float ratioWidth = min / (float) videoWidth;
            float ratioHeight = min / (float) videoHeight;
            ratio = Math.min(ratioWidth, ratioHeight) * 1f;
        } else {
            // Landscape fits the video into 70% of the long side and 70% of the short side. For a
            // 1920x1080 screen, that is 1344x756, which gives a ratio of 2.1 for a 640x360 video.
            float maxWidth = Math.max(_width, _height) * 7f / 10f;
            float minHeight = Math.min(_width, _height) * 7f / 10f;
            float ratioWidth = maxWidth / (float) videoWidth;
            float ratioHeight = minHeight / (float) videoHeight;
            ratio = Math.min(ratioWidth, ratioHeight) * 1f;
        }

        // The scaled height is passed first and the scaled width second. With a ratio of 1.6875
        // and a 640x360 video, the call receives 607 and 1080.
        player.setVideoSize((int) (ratio * videoHeight), (int) (ratio * videoWidth));

        // Gives the fragment the real video size and duration, then starts playback. If the
        // activity was playing before recreation, it hides the controls and passes the saved
        // position; otherwise it shows them.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                if (videoReady) {
                }

                VideoFragment fragment = getFragment();
                if (fragment != null) {


                    fragment.applyDuration(mp.getVideoWidth(), mp.getVideoHeight(), mp.getDuration());
                    player.start();
                    if (resumePlaying) {
                        fragment.hideControls(savedPosition);
                    } else {
                        fragment.showControls();
                    }
                }

            }
        });


        // Resets the failed player and prepares it again synchronously from videoPath. Returning
        // true marks the error as handled. Returning false, which happens if the retry throws,
        // lets MediaPlayer go on to call the completion listener.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                AppLogger.info(logTag, " onError what %d  extra  %d ", what, extra);
                boolean b = false;
                try {
                    // retry playback from the file path
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepare();
                    VideoPlayerActivity.this.mediaPlayer = mediaPlayer;
                    b = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return b;
            }
        });
        // resetCursor decides the rewind: a negative result leaves the player where it finished,
        // and any other value seeks there and hides the controls.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                VideoFragment fragment = getFragment();
                if (fragment != null) {
                    int pos = fragment.resetCursor();
                    if (pos >= 0) {
                        player.seekTo(pos);
                        fragment.hideControls(-1);
                    }
                }
            }
        });

        // On each touch-down, the controls are shown while playing and hidden otherwise. The
        // listener returns true, so it consumes every touch event on the view.
        player.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    VideoFragment f = getFragment();
                    if (f != null) {
                        if (player.isPlaying()){
                            f.showControls();
                        }else{
                            f.hideControls(-1);
                        }
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void seekTo(int newPos) {
        videoView.seekTo(newPos);
    }

    @Override
    public boolean isPlaying() {

        return videoView.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public boolean isReady() {
        return videoReady;
    }

    @Override
    protected String getActivityName() {
        return logTag;
    }

    @Override
    protected int getContainer() {
        return R.layout.page_container_noad;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A result code of 1 (RESULT_FIRST_USER) from any child activity is passed straight back
        // with its "output" extra, and this activity finishes.
        if (resultCode == 1) {
            Intent data = new Intent();
            if (intent != null)
                data.putExtra("output", intent.getStringExtra("output"));

            setResult(resultCode, data);
            finish();
            return;
        }
        switch (requestCode) {
            case 22:

                // The temporary directory is deleted in a posted runnable, so the deletion runs on
                // this thread after the result callback has returned.
                if (resultCode == RESULT_OK) {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String recordingPath = GifApp.getTempDir();
                            File all = new File(recordingPath);
                            if (all.exists()) {
                                FileUtil.deleteRecursive(all);
                            }
                        }
                    });

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        VideoFragment fragment = getFragment();
        // The fragment gets the first chance to consume back navigation; only if it returns false
        // does the activity finish with is_refresh true.
        if (fragment != null && fragment.onBackPressed()) {

        } else
            finishWithResult(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This local variable shadows the field until it is stored at the end of resolution.
        Uri videoUri = null;
        Intent intent = getIntent();
        // A shared video is taken from the intent data, or from EXTRA_STREAM when that is null,
        // and is then resolved through UriUtil.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri fileUri = intent.getData();
            if (fileUri == null) {
                fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            videoUri = UriUtil.resolveVideoUri(this, fileUri);
        } else {
            videoUri = intent.getData();
        }
        if (videoUri != null) {
            videoPath = UriUtil.getFilePath(videoUri);
            // If the URI maps to no file path, it is resolved once more and the path is looked up
            // again.
            if (videoPath == null) {
                videoUri = UriUtil.resolveVideoUri(this, videoUri);
                videoPath = UriUtil.getFilePath(videoUri);
            }
        } else {
            // With no URI at all, the path can only come from the "videoPath" extra.
            final Bundle extras = getIntent().getExtras();

            if (extras == null) {
                Toast.makeText(this, getString(R.string.ERROR_NO_PATH), Toast.LENGTH_SHORT).show();
                finishWithResult(false);
                return;
            } else {
                videoPath = extras.getString("videoPath");
            }
        }
        this.videoUri = videoUri;
        // Any route that ends without a file path shows the error and closes the activity, so
        // later code can rely on videoPath being non-null.
        if (videoPath == null) {
            Toast.makeText(this, getString(R.string.ERROR_NO_PATH), Toast.LENGTH_SHORT).show();
            finishWithResult(false);
            return;
        }
        AppLogger.info(logTag, " uri " + videoUri + " videoPath " + videoPath);
        setTitle(R.string.video_viewer);

        FragmentManager fm = getFragmentManager();

        // These defaults stay when the metadata is missing or cannot be parsed.
        int rotation = 0;
        int duration = 100;

        // The field is still null for a newly created instance, so a fresh fragment replaces
        // whatever the container holds.
        if (fragment == null) {
            try {
                // Thumbnail decoding can run out of memory on large frames. In that case the error
                // is reported and the 200x200 defaults are kept.
                Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                if (bmThumbnail != null) {
                    thumbnail = new BitmapDrawable(getResources(), bmThumbnail);

                    videoWidth = bmThumbnail.getWidth();
                    videoHeight = bmThumbnail.getHeight();
                }
            } catch (OutOfMemoryError e) {
                Log.e(logTag, e.getMessage());
                Toast.makeText(this, getString(R.string.ERROR_THUMBNAIL), Toast.LENGTH_SHORT).show();
            }

            FFmpegMediaMetadataRetriever videometa = null;
            try {
                videometa = new FFmpegMediaMetadataRetriever();
                videometa.setDataSource(videoPath);
                String rot = videometa.extractMetadata("rotate");
                String dur = videometa.extractMetadata("duration");
                try {
                    // Rotation is parsed as a float and truncated, so "90" becomes 90. A null or
                    // malformed value leaves the default.
                    rotation = (int) Float.parseFloat(rot);
                } catch (Exception e) {
                }
                try {
                    duration = Integer.parseInt(dur);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            } finally {
                // The retriever is released even when setDataSource or extraction throws.
                if (videometa != null) videometa.release();
            }
            fragment = VideoFragment.newInstance(videoUri, videoPath, videoWidth, videoHeight, rotation, duration, false);
            fm.beginTransaction().replace(R.id.fragment_container, fragment)
                    .commit();
        }


        Analytics.sendScreen(this, logTag, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Controls are shown only if the video was still playing when the activity paused.
        if (videoView!=null && videoView.isPlaying()) {
            VideoFragment f = getFragment();
            if (f != null) {
                f.showControls();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // These keys mirror onSaveInstanceState. Because this runs after onCreate, the restored
        // size replaces the thumbnail size, and the position and playing flag are ready before the
        // prepared callback reads them.
        super.onRestoreInstanceState(savedInstanceState);

        videoUri = savedInstanceState.getParcelable("mBuildUri");
        videoPath = savedInstanceState.getString("videoPath");
        videoWidth = savedInstanceState.getInt("width");
        videoHeight = savedInstanceState.getInt("height");
        savedPosition = savedInstanceState.getInt("currPosition", -1);
        resumePlaying = savedInstanceState.getBoolean("isPlaying", true);
    }

    @Override
    public void onRightClicked() {
        VideoFragment f = getFragment();
        if (f == null)
            return;

        // Shows the controls and stops and resets the current player before the fragment applies
        // its changes.
        f.showControls();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        f.applyChanges();

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("mBuildUri", videoUri);
        outState.putString("videoPath", videoPath);
        outState.putInt("width", videoWidth);
        outState.putInt("height", videoHeight);

        // The position and playing flag let the prepared callback resume playback in the same
        // state after recreation.
        outState.putInt("currPosition", getCurrentPosition());
        outState.putBoolean("isPlaying", isPlaying());

    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
