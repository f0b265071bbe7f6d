/*
 * Lets the user pick a time range from a video, shows an estimate of the resulting GIF's size, and
 * launches GifEditActivity with that range, frame rate and scale. Arguments from newInstance
 * become fields in onCreate. onCreateView then builds the range bar, the time texts and the header
 * panel, and wires helper listener classes that each receive this fragment and read or change its
 * fields. width, height, fps, scaleIndex and the range bar's selection feed both the size estimate
 * and the launch URI. The hosting activity, seen as VideoHost, owns the player and is told when
 * the minimum changes and when controls are shown or hidden.
 */
package com.fenvidor.media.gifmaker.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.BaseFragment;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.UriUtil;
import com.fenvidor.media.gifmaker.view.HorizontalListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fields are package-private where the helper listener classes in this package read or write them
 * directly.
 */
public class VideoFragment extends BaseFragment {

    // time display
    TextView currTimeText;
    TextView maxTimeText;
    TextView minTimeText;
    TextView sizeText;
    TextView resolutionText;
    TextView delayText;

    // seek bars
    RangeSeekBar<Integer> rangeBar;
    protected HorizontalListView frameList;

    // dialogs and overlays
    private View detailControl;
    private ImageView playButton;
    ViewGroup panelMakeVideo;

    // dimensions and state
    private int lastWidth;
    private int lastHeight;

    /**
     * Scale multipliers indexed by scaleIndex. Output width and height are each multiplied and
     * truncated to int, so a 1280 x 720 video at index 2 gives 853 x 480.
     */
    final float[] scaleFactors = new float[]{
            1.0f, 0.75f, 2.0f / 3.0f, 0.5f, 1.0f / 3.0f, 0.25f
    };

    /**
     * Source URI given to newInstance; it is passed to the editor unless the video is from
     * YouTube.
     */
    private Uri builtUri = null;

    /**
     * newInstance stores its outputFile argument here. It is used as a file path by the save
     * dialog and the frame adapter.
     */
    String videoPath = null;
    /**
     * Only read by startGifEdit; if this is still null for a YouTube source, editing stops with a
     * warning toast.
     */
    String youtubeUrl = null;
    private String outputName = null;

    /**
     * After initHeaderControls these hold the downsampled size, while lastWidth and lastHeight
     * keep the size first passed in.
     */
    int width = 0;
    int height = 0;
    private int rotation = 0;
    private int duration = 0;
    /**
     * Used as a divisor in countFrames, the size cap and the delay extra, so it must be positive.
     */
    int fps; // per second
    boolean isYoutube = false;

    /**
     * Estimated output size in whole megabytes. It is recomputed by updateSizeLabels and
     * resetLayout, and startGifEdit maps it to the quality extra.
     */
    private long fileSizeMb = 0;

    // host
    VideoHost host;
    int scaleIndex = 0;// 0 : 100%  1 : 75%  2 : 66%  3 : 50%  4 : 33%  5 : 25%

    /**
     * Selects where syncCurrValue moves the current marker: the range start when true, 0 when
     * false.
     */
    boolean useMinValue = false;

    // create new instance
    public static VideoFragment newInstance(Uri videoPath, String outputFile, int width, int height,
                                            int rotation, int duration, boolean bYoutube) {
        // The keys written here must match those read in onCreate; "rotated" holds the rotation in
        // degrees.
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("builtUri", videoPath);
        args.putString("videoPath", outputFile);
        args.putInt("width", width);
        args.putInt("height", height);
        args.putInt("rotated", rotation);
        args.putInt("duration", duration);
        args.putBoolean("bYoutube", bYoutube);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // host stays null for any other activity, yet onCreateView and later methods call it
        // without a check, so the hosting activity must implement VideoHost.
        if (activity instanceof VideoHost) {
            host = (VideoHost) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained instance keeps its fields across configuration changes, and onCreateView
        // rebuilds the views from them.
        setRetainInstance(true);
        Bundle args = getArguments();
        // Arguments take precedence, so the saved bundle is read only when no arguments exist.
        // Keys missing from the chosen bundle, such as fps when coming from newInstance, read as
        // 0.
        Bundle bundle = (args != null) ? args : savedInstanceState;
        if (bundle != null) {
            builtUri = bundle.getParcelable("builtUri");
            videoPath = bundle.getString("videoPath");
            width = bundle.getInt("width");
            height = bundle.getInt("height");
            rotation = bundle.getInt("rotated");
            duration = bundle.getInt("duration");
            isYoutube = bundle.getBoolean("bYoutube");
            fileSizeMb = bundle.getInt("bSize");
            fps = bundle.getInt("fps");
            scaleIndex = bundle.getInt("scalePos");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("builtUri", builtUri);
        outState.putString("videoPath", videoPath);
        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putInt("rotated", rotation);
        outState.putInt("duration", duration);
        outState.putBoolean("bYoutube", isYoutube);
        outState.putLong("bSize", fileSizeMb);
        outState.putInt("fps", fps);
        outState.putInt("scalePos", scaleIndex);

        // With no range bar yet built, the saved selection defaults to 0 through duration - 2.
        if (rangeBar != null) {
            outState.putInt("seekMinVal", rangeBar.getSelectedMinValue());
            outState.putInt("seekCurrVal", rangeBar.getSelectedCurrValue());
            outState.putInt("seekMaxVal", rangeBar.getSelectedMaxValue());
        } else {
            outState.putInt("seekMinVal", 0);
            outState.putInt("seekCurrVal", 0);
            outState.putInt("seekMaxVal", duration - 2);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("VideoFragment", " test : onCreateView  ");
        View rootView = inflater.inflate(R.layout.frag_video2_player, container, false);

        RelativeLayout playerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_player);
        ForcedVideoView playerView = (ForcedVideoView) playerLayout.findViewById(R.id.videoview);
        // A YouTube source hides the local video view, but it is still handed to the host below.
        if (isYoutube) {
            playerView.setVisibility(View.GONE);
        }

        // The host attaches its player to this view before any range control exists.
        host.attachPlayer(playerView, null);
        playButton = (ImageView) rootView.findViewById(R.id.video_play);
        playButton.setOnClickListener(new PlayClickListener(this));

        // initialize seek bars
        initRangeControls(rootView);

        return rootView;
    }

    /**
     * Resets the current value to the range start, or to 0.
     */
    public int syncCurrValue() {

        // init current value
        int val = (useMinValue) ? rangeBar.getSelectedMinValue() : 0;
        rangeBar.setSelectedCurrValue(val);
        return val;
    }

    /**
     * init time seek bars here.
     */
    private void initRangeControls(View rootView) {

        // row1 : panel
        panelMakeVideo = (ViewGroup) rootView.findViewById(R.id.panel_make_video);

        // row2 : time texts
        currTimeText = (TextView) rootView.findViewById(R.id.range_curr_time);
        maxTimeText = (TextView) rootView.findViewById(R.id.range_max_time);
        minTimeText = (TextView) rootView.findViewById(R.id.range_min_time);

        // row3 : frame list
        frameList = (HorizontalListView) rootView.findViewById(R.id.semi_frames);

        // row4 : repeat, min, max buttons
        bindRepeatButtons(rootView);

        // row5 : range bar
        rangeBar = (RangeSeekBar<Integer>) rootView.findViewById(R.id.rangeSeekBar);
        rangeBar.setPressed(true);

        // Set the range
        if (duration > 1) {
            rangeBar.setAbsoluteValues(0, duration - 1);
        }
        rangeBar.setSelectedCurrValue(0);
        rangeBar.setNotifyWhileDragging(true);
        rangeBar.setOnRangeSeekBarChangeListener(new RangeTimeUpdater(this, rootView));
        // The three texts show the initial selection, for example 65000 ms shows as "01:05".
        minTimeText.setText(formatTime(rangeBar.getSelectedMinValue()));
        currTimeText.setText(formatTime(rangeBar.getSelectedCurrValue()));
        maxTimeText.setText(formatTime(rangeBar.getSelectedMaxValue()));

        // row6 : set time on click
        minTimeText.setOnClickListener(new MinThumbClickListener(this));
        maxTimeText.setOnClickListener(new MaxThumbClickListener(this));

        final RelativeLayout touchLayout = (RelativeLayout) rootView.findViewById(R.id.layout_player);
        final TextView textDx = (TextView) rootView.findViewById(R.id.text_dx);
        touchLayout.setOnTouchListener(new RangeThumbDragListener(this, textDx));

        // options
        detailControl = rootView.findViewById(R.id.bar_detail_control);
        SeekBar seekDx = (SeekBar) rootView.findViewById(R.id.seek_dx);
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_unit);
        // Index 1 is the initial unit; RangeSpinnerSyncListener receives the same spinner
        // instance.
        spinner.setSelection(1);
        seekDx.setOnSeekBarChangeListener(new TimeSeekBarListener(this, seekDx, textDx, spinner));

        detailControl.setOnSystemUiVisibilityChangeListener(new RangeSpinnerSyncListener(this, spinner));

        // finally, sync status
        host.onMinChanged(rangeBar.getSelectedMinValue());

        initHeaderControls(rootView);
    }

    public void initHeaderControls(View rootView) {

        // row1 : container
        ViewGroup containerHeader = (ViewGroup) rootView.findViewById(R.id.bar_header_video);

        // row2 : view, text
        resolutionText = (TextView) rootView.findViewById(R.id.text_header_resolution);
        sizeText = (TextView) rootView.findViewById(R.id.text_header_size);
        delayText = (TextView) rootView.findViewById(R.id.text_header_delay);

        // options
        // init per second
        fps = SettingActivity.getDefaultFps(getActivity());
        scaleIndex = 0;
        float scale = scaleFactors[scaleIndex];
        // The first call records the original size. Later calls downsample again from that
        // original, not from an already reduced width and height.
        if (lastWidth == 0 && lastHeight == 0) {
            lastWidth = width;
            lastHeight = height;
        }

        // width and height are overwritten with the size UriUtil allows for this device, and every
        // later estimate uses these values.
        Point downsamplePoint = UriUtil.getDownsampledSize(getActivity(), lastWidth, lastHeight);
        width = downsamplePoint.x;
        height = downsamplePoint.y;

        // init image width and height
        int w = (int) (width * scale);
        int h = (int) (height * scale);
        resolutionText.setText(String.format("  %d x %d px", w, h));
        delayText.setText(String.format("%2d fps (%.2f sec)", fps, 100 / fps / 100.0f));

        updateSizeLabels(rootView);

        final SeekBar seekFps = (SeekBar) panelMakeVideo.findViewById(R.id.seek_fps);
        final Spinner spinnerUnit = (Spinner) panelMakeVideo.findViewById(R.id.spinner_scale);
        final TextView textResolution = (TextView) panelMakeVideo.findViewById(R.id.text_resolution);
        final TextView textFrame = (TextView) panelMakeVideo.findViewById(R.id.text_frame);
        final TextView textDelay = (TextView) panelMakeVideo.findViewById(R.id.text_delay);
        final TextView textMessage = (TextView) panelMakeVideo.findViewById(R.id.text_message);
        containerHeader.bringToFront();
        // The header is brought to the front and toggles the info panel. The listener gets the
        // panel's views so it can refill them when the panel opens.
        containerHeader.setOnClickListener(new InfoPanelToggleListener(this, spinnerUnit, textResolution,
                textFrame, textDelay, seekFps, rootView));

        textDelay.setText(String.format("%2d fps (%.2f sec)", fps, 100 / fps / 100.0f));
        spinnerUnit.setOnItemSelectedListener(new UnitSpinnerListener(this, textResolution, seekFps, rootView));

        // Setting the selection after the listener is attached lets the listener react to the
        // initial index.
        spinnerUnit.setSelection(scaleIndex);

        // fps
        seekFps.setOnSeekBarChangeListener(new FpsSeekListener(this, textFrame, textDelay, spinnerUnit, rootView));

        // Posting defers FpsPostRunnable until the seek bar has been attached and laid out.
        seekFps.post(new FpsPostRunnable(this, seekFps));

        final TextView textConfirm = (TextView) rootView.findViewById(R.id.text_confirm);
        textConfirm.setOnClickListener(new ConfirmClickListener(this, spinnerUnit, seekFps,
                textResolution, textDelay, rootView));
        final TextView textCancel = (TextView) rootView.findViewById(R.id.text_cancel);
        textCancel.setOnClickListener(new CancelClickListener(this));
    }

    private void bindRepeatButtons(View rootView) {

        final View textRepeat = rootView.findViewById(R.id.text_repeat);
        textRepeat.setOnClickListener(new RepeatClickListener(this));

        final View textMin = rootView.findViewById(R.id.text_min);
        textMin.setOnClickListener(new MinClickListener(this, rootView));

        final View textMax = rootView.findViewById(R.id.text_max);
        textMax.setOnClickListener(new MaxClickListener(this, rootView));
    }

    /**
     * Run directly by hideControls; showControls removes any pending post of it from the range
     * bar's queue.
     */
    Runnable hideRunnable = new PlaybackTicker(this);

    /**
     * hide seekbar controls.
     */
    public void hideControls() {
        // hide panel
        Animation animSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        // The slide-out animation is set before GONE, so the panel animates out instead of
        // vanishing.
        detailControl.setAnimation(animSlideOut);
        detailControl.setVisibility(View.GONE);

        // hide progress
        rangeBar.setPressed(false);
        int currValue = rangeBar.getSelectedCurrValue();
        // The current marker's position, in milliseconds, is reported to the host after the bar
        // leaves its pressed state.
        host.onControlsHidden(currValue);

        // hide button
        hideRunnable.run();
        playButton.setVisibility(View.GONE);
    }

    /**
     * show seekbar controls.
     */
    public void showControls() {

        // show panel
        if (detailControl.getVisibility() == View.GONE) {
            Animation animSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
            detailControl.setAnimation(animSlideOut);
            detailControl.setVisibility(View.VISIBLE);
        }

        rangeBar.setPressed(true);
        rangeBar.invalidate();

        host.onControlsShown();

        // show button
        if (rangeBar != null) {
            rangeBar.removeCallbacks(hideRunnable);
        }
        playButton.setVisibility(View.VISIBLE);
    }

    private String formatTime(int millis) {
        // Splits milliseconds into hours, minutes and seconds; the hour field appears only when
        // non-zero. For example 3725000 ms gives 3725 s, then 1 h, 2 min and 5 s, shown as
        // "01:02:05".
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 3600) / 60;
        int seconds = totalSeconds - hours * 3600 - minutes * 60;
        int ms = millis - totalSeconds * 1000;
        return (hours == 0) ? String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
                : String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }


    private String formatTimeWithMillis(int millis) {
        // Same split as formatTime, with the leftover milliseconds after an underscore: 65250 ms
        // gives "01:05_250".
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 3600) / 60;
        int seconds = totalSeconds - hours * 3600 - minutes * 60;
        int ms = millis - totalSeconds * 1000;
        return (hours == 0) ? String.format(Locale.getDefault(), "%02d:%02d_%03d", minutes, seconds, ms)
                : String.format(Locale.getDefault(), "%02d:%02d:%02d_%03d", hours, minutes, seconds, ms);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        Log.i("VideoFragment", " test : onStart  ");
        super.onStart();

        // start delayed playback
        if (host.isPlaybackPending()) {
            // A Handler made here binds to the main thread, so playback starts after onStart and
            // the current frame of work finish.
            final Handler handler = new Handler();
            handler.post(new StartPlaybackRunnable(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_video, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home finishes the activity with RESULT_OK. Every item still falls through to the
                // superclass result.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
            case R.id.menu_capture: {
                showSaveDialog();
                break;
            }
            case R.id.menu_help: {
                AppHelper.showHtmlDialog(activity, null, R.string.help, R.string.help_video, -1);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("VideoFragment", " time : onActivityResult  " + resultCode);

        switch (requestCode) {
            // 22 is the request code startGifEdit uses to launch the editor. On success the
            // follow-up work is posted so it runs after this callback returns.
            case 22: {
                if (resultCode == Activity.RESULT_OK) {
                    Handler handler = new Handler();
                    handler.post(new EditResultRunnable(this));
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only in portrait while the make panel is open; otherwise false leaves
        // handling to the caller.
        if (!isLandscape() && panelMakeVideo.getVisibility() == View.VISIBLE) {
            panelMakeVideo.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * resetLayout by new duration.
     */
    public void resetLayout(int newMin, int newMax, int newDuration) {

        // reset parameter
        int resizeMode = SettingActivity.getResizeMode(getActivity());
        // The scale restarts at 100%, and the first estimate is width * height * frames / 2 bytes,
        // converted to whole MB.
        scaleIndex = 0;
        int newCount = (int) (fps * newDuration / 1000L);
        int iwidth = (int) (width * scaleFactors[scaleIndex]);
        int iheight = (int) (height * scaleFactors[scaleIndex]);
        long fileSize = (long) iwidth * iheight * newCount / 2 / 1024 / 1024;
        int newMax2 = newDuration - 1;

        fileSizeMb = fileSize;
        // limit the end time by the resize mode
        if (fileSize > 15) {
            if (resizeMode == 2) {
                newMax2 = (int) (30 * 1024 * 1024 / iwidth / iheight * 1000 / fps);

            } else if (resizeMode == 1) {
                scaleIndex = 2;
                iwidth = (int) (width * scaleFactors[scaleIndex]);
                iheight = (int) (height * scaleFactors[scaleIndex]);
                newMax2 = (int) (6 * 1024 * 1024 / iwidth / iheight * 1000 / fps);

            } else {
                scaleIndex = 1;
                iwidth = (int) (width * scaleFactors[scaleIndex]);
                iheight = (int) (height * scaleFactors[scaleIndex]);
                newMax2 = (int) (30 * 1024 * 1024 / iwidth / iheight * 1000 / fps);
            }
        } else if (fileSize > 3) {
            if (resizeMode == 2) {
                newMax2 = (int) (30 * 1024 * 1024 / iwidth / iheight * 1000 / fps);

            } else if (resizeMode == 1) {
                scaleIndex = 1;
                iwidth = (int) (width * scaleFactors[scaleIndex]);
                iheight = (int) (height * scaleFactors[scaleIndex]);
                newMax2 = (int) (6 * 1024 * 1024 / iwidth / iheight * 1000 / fps);

            } else {
                scaleIndex = 0;
                iwidth = (int) (width * scaleFactors[scaleIndex]);
                iheight = (int) (height * scaleFactors[scaleIndex]);
                newMax2 = (int) (30 * 1024 * 1024 / iwidth / iheight * 1000 / fps);
            }
        }
        Log.i("VideoFragment", " resetLayout iwidth = " + iwidth + " duration = " + newDuration);

        // duration, the bar's bounds and the frame strip adapter are all replaced for the new
        // length before the end is clamped.
        duration = newDuration;
        rangeBar.setAbsoluteValues(0, newDuration);
        FrameAdapter adapter = new FrameAdapter(getActivity(), videoPath, duration);
        frameList.setAdapter(adapter);
        // The cap can never pass the last millisecond of the new video; when no cap applied,
        // newMax2 already equals newDuration - 1.
        newMax2 = Math.min(newMax2, newDuration - 1);
        rangeBar.setSelectedMaxValue(newMax2);
        maxTimeText.setText(formatTime(newMax2));
        resolutionText.setText(String.format("  %d x %d px", iwidth, iheight));
        delayText.setText(String.format("%2d fps (%.2f sec)", fps, 100 / fps / 100.0f));

        // getView() is null before onCreateView or after the view is destroyed, so this must run
        // only while the view exists.
        updateSizeLabels(getView());
    }

    public boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    final void updateSizeLabels(View rootView) {
        // update size

        final TextView textSize = (TextView) rootView.findViewById(R.id.text_header_size);
        final TextView textFrame = (TextView) rootView.findViewById(R.id.text_frame);
        final TextView textMessage = (TextView) rootView.findViewById(R.id.text_message);
        final TextView textStart = (TextView) rootView.findViewById(R.id.text_start);
        final TextView textEnd = (TextView) rootView.findViewById(R.id.text_end);

        // The bar's values are milliseconds. They are shown as the start and end times and turned
        // into a frame count at the current fps.
        int startTime = rangeBar.getSelectedMinValue();
        int endTime = rangeBar.getSelectedMaxValue();
        textStart.setText(formatTime(startTime));
        textEnd.setText(formatTime(endTime));

        int frame = countFrames(startTime, endTime, fps);
        // Each side is scaled and truncated to int before multiplying in long. For example 640 x
        // 360 over 10 s at 10 fps gives 100 frames, 11520000 bytes, 10 MB, and a green "available"
        // label.
        fileSizeMb = (long) ((int) (width * scaleFactors[scaleIndex])) * ((int) (height * scaleFactors[scaleIndex])) * frame / 2 / 1024 / 1024;
        String guide;
        // The bands are above 40 MB, above 15, above 3, and the rest; resetLayout's caps and
        // startGifEdit's quality use the same 15, 3 and 40 limits.
        if (fileSizeMb > 40) {
            textSize.setTextColor(Color.RED);
            guide = getString(R.string.high_crashing);
        } else if (fileSizeMb > 15) {
            textSize.setTextColor(Color.YELLOW);
            guide = getString(R.string.low_crashing);
        } else if (fileSizeMb > 3) {
            textSize.setTextColor(Color.GREEN);
            guide = getString(R.string.available);
        } else {
            textSize.setTextColor(Color.CYAN);
            guide = getString(R.string.good);
        }
        // Any estimate that rounds down to 0 MB is shown as "<1".
        textSize.setText(((fileSizeMb < 1) ? "<1" : String.valueOf(fileSizeMb)) + "MB ");
        textFrame.setText(Integer.toString(frame));
        textMessage.setText(((fileSizeMb < 1) ? "<1" : String.valueOf(fileSizeMb)) + "MB " + guide);
    }

    /**
     * Updates the size estimate message for the given scale index and fps.
     */
    private void updateSizeEstimate(View rootView, int seekQuality, int seekFps) {
        // update size

        Activity activity = getActivity();
        // Runs only while attached, and writes only the message text. It uses the candidate scale
        // index and fps passed in, not the fields, so no state changes.
        if (activity != null) {
            final TextView textMessage = (TextView) rootView.findViewById(R.id.text_message);
            int startSec = rangeBar.getSelectedMinValue();
            int endSec = rangeBar.getSelectedMaxValue();

            int frame = countFrames(startSec, endSec, seekFps);
            int resizeFactor = (int) (width * scaleFactors[seekQuality]);
            long size = (long) ((int) (height * scaleFactors[seekQuality])) * resizeFactor * frame / 2 / 1024 / 1024;
            String guide;
            if (size > 40) {
                textMessage.setTextColor(Color.RED);
                guide = activity.getString(R.string.high_crashing);
            } else if (size > 15) {
                textMessage.setTextColor(Color.YELLOW);
                guide = activity.getString(R.string.low_crashing);
            } else if (size > 3) {
                textMessage.setTextColor(Color.GREEN);
                guide = activity.getString(R.string.available);
            } else {
                textMessage.setTextColor(Color.CYAN);
                guide = activity.getString(R.string.good);
            }
            textMessage.setText(((size < 1) ? "<1" : String.valueOf(size)) + "MB " + guide);
        }
    }

    private void startGifEdit() {
        Activity activity = getActivity();
        try {
            Uri selectedUri = (builtUri);
            // A YouTube source switches to youtubeUrl, and without it the method stops after a
            // warning toast.
            if (isYoutube) {
                if (youtubeUrl != null) {
                    selectedUri = Uri.parse(youtubeUrl);
                } else {
                    Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent(activity, GifEditActivity.class);

            // The URI carries the larger of the original and the downsampled size, while the width
            // and height extras carry the downsampled size times the chosen scale.
            int editWidth = (lastWidth > this.width) ? lastWidth : this.width;
            int editHeight = (lastHeight > this.height) ? lastHeight : this.height;
            final float scale = scaleFactors[scaleIndex];
            // rotation
            if (rotation % 180 == 90) {
                // iw = height, ih = width (switch x,y)
                intent.setData(UriUtil.buildVideoUri(selectedUri, editHeight, editWidth, rotation, videoPath, UriUtil.getMimeTypeFromUrl(selectedUri.toString()),
                        rangeBar.getSelectedMinValue(), rangeBar.getSelectedMaxValue(), fps,
                        true));
                intent.putExtra("width", (int) (height * scale));
                intent.putExtra("height", (int) (width * scale));
            } else {
                intent.setData(UriUtil.buildVideoUri(selectedUri, editWidth, editHeight, rotation, videoPath, UriUtil.getMimeTypeFromUrl(selectedUri.toString()),
                        rangeBar.getSelectedMinValue(), rangeBar.getSelectedMaxValue(), fps,
                        true));
                intent.putExtra("width", (int) (width * scale));
                intent.putExtra("height", (int) (height * scale));
            }
            // Computed in integer steps: 10 fps gives 100 / 10 * 10 = 100, and 30 fps gives 3 * 10
            // = 30.
            intent.putExtra("delay", (100 / fps * 10));
            // Larger estimates map to higher values: above 40 MB gives 50, above 15 gives 20,
            // above 3 gives 10, otherwise 5.
            intent.putExtra("quality", (fileSizeMb > 40) ? 50 : (fileSizeMb > 15) ? 20 : (fileSizeMb > 3) ? 10 : 5);
            intent.putExtra("is_video", true);

            // Request code 22 must match the case in onActivityResult.
            getActivity().startActivityForResult(intent, 22);
            getActivity().overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);

        } catch (Exception e) {
            Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * count frame with fps, min, max duration.
     */
    final int countFrames(int startSec, int endSec, int seekFps) {
        int frame;
        // The start and end are milliseconds despite their names. Both are turned into
        // microseconds and divided by the frame gap, with the remainder dropped: 1000 to 3500 ms
        // at 10 fps gives 2500000 / 100000 = 25 frames. A zero fps divides by zero.
        long gap = 1000000L / seekFps;  // 33333 microseconds per frame(30 fps)
        long startMicro = startSec * 1000L;
        long endMicro = endSec * 1000L;
        // count frames in range
        frame = (int) ((endMicro - startMicro) / gap);
        return frame;
    }

    public void showSaveDialog() {
        final Activity activity = getActivity();

        // The current marker's time in ms becomes a suffix in the suggested name.
        int minTime = rangeBar.getSelectedCurrValue();
        String saveDir = GifApp.getCaptureDir();
        File saveDirFile = new File(saveDir);
        if (!saveDirFile.exists()) {
            saveDirFile.mkdirs();
        }

        String[] paths;
        String fileName;
        // A YouTube source offers only the capture folder and names the file after outputName or
        // the current time. A local file also offers its own folder and reuses its name.
        if (isYoutube) {
            paths = new String[]{saveDir};
            if (outputName != null) {
                fileName = outputName;
            } else {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                fileName = dateFormat.format(date);
            }
        } else {
            File videoFile = new File(videoPath);
            paths = new String[]{saveDir, videoFile.getParent()};
            fileName = videoFile.getName();
        }

        // Everything from the first dot on is removed, so "clip.v2.mp4" at 4500 ms is suggested as
        // "clip_4500".
        int dotIndex = fileName.indexOf(".");
        if (dotIndex != -1) {
            fileName = fileName.substring(0, dotIndex);
        }
        fileName += "_" + minTime;

        GifApp.getBaseDir();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_save_gif, null);
        final Spinner spinnerPath = (Spinner) dialogLayout.findViewById(R.id.spinner_path);
        final EditText editFileName = (EditText) dialogLayout.findViewById(R.id.edit_file_name);

        ArrayAdapter<String> pathArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, paths);
        pathArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPath.setAdapter(pathArrayAdapter);
        editFileName.setText(fileName);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.msg_capture);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.save,
                new SaveClickListener(this, spinnerPath, editFileName, minTime, activity));
        builder.setNegativeButton(android.R.string.no, new SaveCancelListener(this));
        builder.show();
    }

    @Override
    public void onApply() {
        // Applying the settings starts the editor with the current range, fps and scale.
        startGifEdit();
    }

    void showTimePicker(final boolean isEnd, final int milliTime) {

        showControls();
        final Activity activity = getActivity();
        // Picking the end limits choices to the current start through the full duration; picking
        // the start limits them to 0 through the current end.
        int range1 = (isEnd) ? rangeBar.getSelectedMinValue() : 0;
        int range2 = (isEnd) ? duration : rangeBar.getSelectedMaxValue();
        // pick from range
        int r1s = range1 / 1000;
        int r1h = r1s / 3600;
        int r1m = (r1s - r1h * 3600) / 60;
        int r1sec = r1s - r1h * 3600 - r1m * 60;
        int r2s = range2 / 1000;
        int r2h = r2s / 3600;
        int r2m = (r2s - r2h * 3600) / 60;
        int r2sec = r2s - r2h * 3600 - r2m * 60;
        // current
        int cs = milliTime / 1000;
        int ch = cs / 3600;
        int cm = (cs - ch * 3600) / 60;
        int csec = cs - ch * 3600 - cm * 60;
        int cmilli = milliTime - cs * 1000;

        // set range

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_number_picker, null);

        NumberPicker np1 = (NumberPicker) layout.findViewById(R.id.numberPicker_1);
        NumberPicker np2 = (NumberPicker) layout.findViewById(R.id.numberPicker_2);
        TextView text1 = (TextView) layout.findViewById(R.id.text_unit_1);
        TextView text2 = (TextView) layout.findViewById(R.id.text_unit_2);

        // first picker value of the range start
        int offset;
        // The layout depends only on the upper bound: hours become minutes plus seconds, under an
        // hour gives seconds plus ms, and under a minute gives seconds plus ms.
        if (r2h != 0) {
            // hour&min, sec
            final int minMin = r1h * 60 + r1m;
            final int maxMin = r2h * 60 + r2m;
            offset = minMin;
            int idx = 0;
            // One entry per minute from range1 to range2, labelled "hour : minute". offset is the
            // first entry's absolute minute, so entry index = absolute minute - offset.
            String[] display = new String[maxMin - minMin + 1];
            for (int hour = r1h; hour < r2h + 1; hour++) {
                if (hour == r1h) {
                    if (hour == r2h) {
                        for (int min = r1m; min < r2m + 1; min++) {
                            display[idx++] = hour + " : " + min;
                        }
                    } else {
                        for (int min = r1m; min < 60; min++) {
                            display[idx++] = hour + " : " + min;
                        }
                    }
                } else if (hour == r2h) {
                    for (int min = 0; min < r2m + 1; min++) {
                        display[idx++] = hour + " : " + min;
                    }
                } else {
                    for (int min = 0; min < 60; min++) {
                        display[idx++] = hour + " : " + min;
                    }
                }
            }
            np1.setDisplayedValues(display);
            np1.setMaxValue(maxMin - minMin);
            np1.setMinValue(0);
            np1.setWrapSelectorWheel(true);
            np1.setValue(ch * 60 + cm - minMin);
            text1.setText("m");

            String[] display2 = new String[60];
            for (int sec = 0; sec < 60; sec++) {
                display2[sec] = Integer.toString(sec);
            }
            np2.setDisplayedValues(display2);
            np2.setMaxValue(59);
            np2.setMinValue(0);
            np2.setWrapSelectorWheel(true);
            np2.setValue(csec);
            text2.setText("sec");

        } else if (r2m != 0) {
            // min&sec, msec
            final int minSec = r1m * 60 + r1sec;
            final int maxSec = r2m * 60 + r2sec;
            offset = minSec;
            int idx = 0;
            String[] display = new String[maxSec - minSec + 1];
            for (int m = r1m; m < r2m + 1; m++) {
                if (m == r1m) {
                    if (m == r2m) {
                        for (int s = r1sec; s < r2sec + 1; s++) {
                            display[idx++] = m + " : " + s;
                        }
                    } else {
                        for (int s = r1sec; s < 60; s++) {
                            display[idx++] = m + " : " + s;
                        }
                    }
                } else if (m == r2m) {
                    for (int s = 0; s < r2sec + 1; s++) {
                        display[idx++] = m + " : " + s;
                    }
                } else {
                    for (int s = 0; s < 60; s++) {
                        display[idx++] = m + " : " + s;
                    }
                }
            }
            np1.setDisplayedValues(display);
            np1.setMaxValue(maxSec - minSec);
            np1.setMinValue(0);
            np1.setWrapSelectorWheel(true);
            // The current time sets the index by its distance in seconds from the range start, and
            // the ms wheel takes the leftover 400 in the example.
            np1.setValue(cm * 60 + csec - minSec);
            text1.setText("sec");

            String[] display2 = new String[1000];
            for (int millisec = 0; millisec < 1000; millisec++) {
                display2[millisec] = Integer.toString(millisec);
            }
            np2.setDisplayedValues(display2);
            np2.setMaxValue(999);
            np2.setMinValue(0);
            np2.setWrapSelectorWheel(true);
            np2.setValue(cmilli);
            text2.setText("ms");

        } else {
            // sec, msec
            int startValue = r1sec;
            int maxSec = r2sec;
            String[] display = new String[maxSec - startValue + 1];
            for (int s = 0; s < maxSec - startValue + 1; s++) {
                display[s] = Integer.toString(s + startValue);
            }
            np1.setDisplayedValues(display);
            np1.setMaxValue(maxSec - startValue);
            np1.setMinValue(0);
            np1.setWrapSelectorWheel(true);
            np1.setValue(csec - startValue);
            text1.setText("sec");

            String[] display2 = new String[1000];
            for (int millisec = 0; millisec < 1000; millisec++) {
                display2[millisec] = Integer.toString(millisec);
            }
            np2.setDisplayedValues(display2);
            np2.setMaxValue(999);
            np2.setMinValue(0);
            np2.setWrapSelectorWheel(true);
            np2.setValue(cmilli);
            text2.setText("ms");
            offset = r1sec;
        }

        String title = activity.getString(R.string.interval);
        title += (isEnd) ? " " + activity.getString(R.string.end) + " : " : " " + activity.getString(R.string.begin) + " : ";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title shows the edited time to the millisecond, such as "01:05_250".
        builder.setTitle(title + formatTimeWithMillis(milliTime));
        builder.setView(layout);
        builder.setPositiveButton(R.string.apply,
                new PickerApplyListener(this, ch, np1, offset, np2, cm, isEnd));
        builder.setNegativeButton(android.R.string.no, new PickerCancelListener(this));
        builder.show();
    }
}
