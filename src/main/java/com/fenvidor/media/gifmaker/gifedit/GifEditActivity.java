/*
 * Runs the GIF editing screen. onCreate builds a GifInfo from saved state, a work file or the
 * launching intent, finishes at once if there are no frames, and then wires up the preview, frame
 * strip, filter strip and panel buttons. GifFramePlayer (editTool) drives what the preview shows
 * and plays, while GifPlayer (worker) caches and steps through frames; both read the shared
 * gifInfo that the listener classes edit. Sub-editors run as a fragment and report back through
 * onResult, which reloads the strip and preview. Saving writes an encrypted work file and starts
 * MakeActivity, whose result clears edited.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.BaseActivity;
import com.fenvidor.media.gifmaker.BaseFragment;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.GifFramePlayer;
import com.fenvidor.media.gifmaker.gifedit.worker.GifPlayer;
import com.fenvidor.media.gifmaker.make.MakeActivity;
import com.fenvidor.media.gifmaker.model.cache.FrameCache;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.GifTempUtil;
import com.fenvidor.media.gifmaker.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;

/**
 * The GIF editor. It opens a GIF, a video range, a list of images or a saved work, shows the frames
 * with a strip below the preview, and hosts the sub-editors (frames, crop, text, sticker) in
 * fragment_container. Its panels and buttons are served by the listener classes of this package.
 * The caller gets RESULT_OK with "is_refresh", or resultCode 1 with "output" passed up from a
 * child screen.
 */
public class GifEditActivity extends BaseActivity implements BaseFragment.ResultListener {

    private static final String TAG = GifEditActivity.class.getSimpleName();
    /**
     * Request code for MakeActivity; its RESULT_OK carries the madeGifPaths list back.
     */
    static final int REQUEST_MAKE = 23;
    /**
     * The action RefreshReceiver listens for.
     */
    static final String ACTION_REFRESH = "com.fenvidor.media.gifmaker.Refresh_Action";

    /**
     * Aspect table of the resolution panel (R.array.aspect_ratios); position 0 is free, 1 the
     * original aspect, set when the panel opens.
     */
    private final int[] ratioWidths = {0, 1, 16, 4, 3, 1, 2, 3, 9};
    /**
     * Paired with ratioWidths by index, so position 2 is 16:9 and position 8 is 9:16.
     */
    private final int[] ratioHeights = {0, 1, 9, 3, 2, 1, 3, 4, 16};
    /**
     * Fractions of the size offered by the scale grid, smallest first.
     */
    private static final float[] SCALES = {0.2f, 0.25f, 1f / 3f, 0.5f, 1f};

    GifInfo gifInfo;
    GifPlayer worker;
    GifFramePlayer editTool;
    BaseFragment fragment;
    FrameEditAdapter frameAdapter;
    HorizontalListView frameList;
    FilterAdapter filterAdapter;
    /**
     * Set by filter choices and sub-editor results, and cleared when MakeActivity returns
     * RESULT_OK. While it is true, Back asks whether to keep the work.
     */
    boolean edited = false;
    /**
     * The slide panel now open, or null. hideSlidePanel closes it and resets this field.
     */
    ViewGroup panel;
    TextView delayText;
    long startTime;
    /**
     * The aspect spinner position last reported by the crop editor; CropRestoreListener receives
     * it so Cancel can restore it.
     */
    int aspectPos = 0;
    float gifScale = 1f;
    /**
     * Bundles of GIFs already made, sent to MakeActivity and replaced by its result. A non-empty
     * list forces is_refresh to true.
     */
    ArrayList<Bundle> madeGifPaths = new ArrayList<Bundle>();

    private FrameLayout previewFrame;
    private View previewParent;
    private TextView infoText;
    private ImageView playButton;
    private RefreshReceiver refreshReceiver;

    @Override
    protected String getActivityName() {
        return TAG;
    }

    @Override
    protected int getContainer() {
        return R.layout.page_gif_edit;
    }

    public GifInfo getGifInfo() {
        return gifInfo;
    }

    public GifFramePlayer getEditTool() {
        return editTool;
    }

    public GifPlayer getWorker() {
        return worker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar of the layout carries back and save, so the window has no action bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTitle(R.string.edit);
        startTime = System.currentTimeMillis();

        // The GifInfo saved in onSaveInstanceState takes priority over the intent, so a recreated
        // screen keeps both the edits and the edited flag.
        if (savedInstanceState != null && savedInstanceState.getBundle("gifInfo") != null) {
            gifInfo = new GifInfo();
            gifInfo.putExtra(savedInstanceState.getBundle("gifInfo"));
            edited = savedInstanceState.getBoolean("edited", false);
        } else {
            String workPath = getIntent().getStringExtra("workPath");
            // A saved work takes priority over building frames from the intent's media.
            if (workPath != null) {
                gifInfo = readWork(workPath);
            } else {
                try {
                    gifInfo = GifInfo.initGIFMetaInfo(this, getIntent());
                } catch (RuntimeException e) {
                    AppLogger.errorWithCause(TAG, e, " initGIFMetaInfo ");
                    gifInfo = null;
                }
            }
        }
        // With nothing to edit, the caller gets RESULT_CANCELED and no views, players or receiver
        // are set up, which is why onDestroy checks each of them for null.
        if (gifInfo == null || gifInfo.mGifFrames == null || gifInfo.mGifFrames.size() == 0) {
            Toast.makeText(this, R.string.ERROR_GRAB_FRAMES, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        AppLogger.info(TAG, " gifInfo %s", gifInfo);
        initViews();
        loadFrames();

        refreshReceiver = new RefreshReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_REFRESH);
        // From API 33 the exported flag can be given; RECEIVER_NOT_EXPORTED keeps other apps from
        // sending ACTION_REFRESH to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * A saved work is the encrypted JSON of a GifInfo; null when it cannot be read.
     */
    private GifInfo readWork(String workPath) {
        try {
            // Any exception from reading or parsing is caught, so an unreadable work ends in the
            // no-frames exit of onCreate.
            String json = FileUtil.readEncryptedFile(this, workPath, null);
            return GifInfo.parseJson(json);
        } catch (Exception e) {
            AppLogger.errorWithCause(TAG, e, " readWork %s", workPath);
            return null;
        }
    }

    private void initViews() {
        previewParent = findViewById(R.id.layout_preview);
        previewFrame = (FrameLayout) findViewById(R.id.frame_preview);
        ImageView previewImage = (ImageView) findViewById(R.id.image_preview);
        FrameLayout decoLayer = (FrameLayout) findViewById(R.id.frame_deco);
        ViewGroup panelCtrl = (ViewGroup) findViewById(R.id.panel_ctrl);
        delayText = (TextView) findViewById(R.id.text_delay);
        infoText = (TextView) findViewById(R.id.text_info);

        // editTool draws onto the preview image and the decoration layer. worker gets its own
        // FrameCache sized to the source frames.
        editTool = new GifFramePlayer(this, decoLayer, previewImage, panelCtrl, delayText, gifInfo);
        worker = new GifPlayer(this, new FrameCache(this, gifInfo.getFrameWidth(), gifInfo.getFrameHeight()), gifInfo);
        // bReverse is -1 when playback is reversed, as setupDelayPanel reads it.
        worker.setDirection(gifInfo.bReverse);

        // preview: a tap plays or pauses
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        playButton = (ImageView) findViewById(R.id.image_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        findViewById(R.id.image_next).setOnClickListener(new NextFrameClickListener(this));
        findViewById(R.id.image_prev).setOnClickListener(new PreviousFrameClickListener(this));
        findViewById(R.id.image_select).setOnClickListener(new FrameActionClickListener(this));

        // frame strip
        frameList = (HorizontalListView) findViewById(R.id.list_frames);
        // Strip thumbnails come from editTool's frame cache, not the worker's, at the app's list
        // item height.
        frameAdapter = new FrameEditAdapter(this, gifInfo.mGifFrames, editTool.getFrameCache(),
                GifApp.getListItemHeight(this));
        frameList.setAdapter(frameAdapter);
        frameList.setOnItemClickListener(new FrameItemClickListener(this));
        frameList.setOnItemLongClickListener(new FrameItemLongClickListener(this));

        // filters
        HorizontalListView filterList = (HorizontalListView) findViewById(R.id.list_filter);
        filterAdapter = new FilterAdapter(this, GifApp.getListItemHeight(this));
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFilter(position);
            }
        });

        TextView editText = (TextView) findViewById(R.id.text_edit);
        editText.setOnClickListener(new EditToggleClickListener(this, filterList, editText));
        findViewById(R.id.text_filter).setOnClickListener(
                new FilterClickListener(this, editText, filterList, filterAdapter));
        findViewById(R.id.text_crop).setOnClickListener(new CropClickListener2(this));
        findViewById(R.id.text_deco).setOnClickListener(new TextClickListener(this));
        View stickerDeco = findViewById(R.id.text_sticker);
        // Tag 20 is the decoration type that openDecorate maps to the sticker editor.
        stickerDeco.setTag(Integer.valueOf(20));
        stickerDeco.setOnClickListener(new GifEditItemClickListener(this));
        findViewById(R.id.text_delay_panel).setOnClickListener(new DelayPanelClickListener(this));
        findViewById(R.id.text_resolution).setOnClickListener(new ResolutionPanelClickListener(this));
        // The delay is shown in seconds: gifDelay 100 ms with delayFactor 1.5 shows " 0.15 sec".
        delayText.setText(String.format(" %.2f sec", gifInfo.gifDelay * gifInfo.delayFactor / 1000f));

        // Posted so it runs after layout, when previewParent has a size; layoutPreview skips
        // fitting while that size is 0.
        previewParent.post(new InitRunnable(this));
    }

    /**
     * Reads every frame once through the worker; the progress callback drops frames that cannot be
     * read and shows the first frame when it is ready.
     */
    private void loadFrames() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_frames);
        // One progress step per frame.
        progressBar.setMax(gifInfo.mGifFrames.size());
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // The edit tab's label is passed as the progress text while the frames load.
        TextView progressText = (TextView) findViewById(R.id.text_edit);
        ProgressBar previewProgress = (ProgressBar) findViewById(R.id.progress_preview);
        previewProgress.setVisibility(View.VISIBLE);
        String firstUri = gifInfo.mGifFrames.get(0).mFrameUri;
        // firstUri lets the callback recognise the first frame and show it in the preview.
        worker.preloadFrames(gifInfo, new FilterProgressCallback(this, new ArrayList<String>(),
                progressBar, progressText, gifInfo.mGifFrames.size(), firstUri, previewProgress));
    }

    private void togglePlay() {
        // A tap while a panel is open only closes the panel.
        if (hideSlidePanel()) {
            return;
        }
        if (editTool.isPlaying()) {
            editTool.pausePlayback(true);
            playButton.setImageResource(R.drawable.ic_menu_play);
        } else {
            // The frame offset is set from the direction before each start.
            editTool.setFrameOffset(gifInfo.bReverse);
            editTool.startPlayback();
            // startPlayback can leave playback stopped, so the icon changes only if playing
            // actually began.
            if (editTool.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_menu_stop);
            }
        }
    }

    private void selectFilter(int position) {
        // The filter preview overlay is built from the current frame the first time a filter is
        // picked.
        if (!editTool.hasPreviewFilter()) {
            editTool.initPreviewFilter(previewFrame, editTool.getFrameBitmap(currentFrameIndex()));
        }
        String name = editTool.getPreviewText(position);
        // For a null name nothing changes, and edited keeps its value.
        if (name != null) {
            gifInfo.filterName = name;
            edited = true;
            // Selecting the same frame again redraws it with the new filter.
            selectFrame(currentFrameIndex());
        }
    }

    /**
     * Closes the open slide panel. Returns true only if one was open.
     */
    boolean hideSlidePanel() {
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            panel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_up));
            panel.setVisibility(View.GONE);
            panel = null;
            return true;
        }
        // The field is cleared even when the panel was already hidden, so no stale reference
        // remains.
        panel = null;
        return false;
    }

    int currentFrameIndex() {
        return editTool.getCurrentFrameIndex();
    }

    /**
     * Shows the frame at index (wrapping at both ends) and marks it in the strip; -1 only clears
     * the mark.
     */
    void selectFrame(int index) {
        if (editTool.isPlaying()) {
            editTool.pausePlayback(true);
            playButton.setImageResource(R.drawable.ic_menu_play);
        }
        int count = gifInfo.mGifFrames.size();
        if (index < 0 || count == 0) {
            // no current frame: taps on the strip now mark frames to drop
            frameAdapter.selectPosition(-1);
            frameAdapter.setCurrentIndex(-1);
            frameAdapter.notifyDataSetChanged();
            // This replaces the strip's click listener. A later selectFrame with a valid index
            // puts FrameItemClickListener back.
            frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                final FrameSelectClickListener selectListener = new FrameSelectClickListener(GifEditActivity.this);

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectListener.onItemClick(parent, view, position, id);
                    frameAdapter.notifyDataSetChanged();
                    updateInfoText(false);
                }
            });
            return;
        }
        frameList.setOnItemClickListener(new FrameItemClickListener(this));
        // With 10 frames, index 12 shows frame 2. Negative indexes never reach this line.
        index = index % count;
        // Both editTool and worker are moved so they agree on the current frame.
        editTool.seekToFrame(index, true, true);
        worker.seekTo(index);
        frameAdapter.selectPosition(index);
        frameAdapter.setCurrentIndex(index);
        frameAdapter.notifyDataSetChanged();
        // Scrolls the strip to the frame.
        frameList.setSelection(index);
    }

    void updateInfoText(boolean brief) {
        if (infoText == null) {
            return;
        }
        // Display size such as "480x270". The long form adds the made/total frame count and the
        // estimated file size.
        String size = gifInfo.getDisplayWidth() + "x" + gifInfo.getDisplayHeight();
        if (brief) {
            infoText.setText(size);
        } else {
            infoText.setText(size + "  " + gifInfo.getMadeCount() + "/" + gifInfo.mGifFrames.size()
                    + "  ~" + FileUtil.formatSize(gifInfo.getMakeSize()));
        }
    }

    /**
     * Fits the preview to the display size of the GIF; the fitted scale is the view scale the deco
     * layers use.
     */
    void layoutPreview() {
        int w = gifInfo.getDisplayWidth();
        int h = gifInfo.getDisplayHeight();
        // Fitting needs a laid-out parent; before layout, the previous viewScale is kept.
        if (w > 0 && h > 0 && previewParent.getWidth() > 0 && previewParent.getHeight() > 0) {
            float scale = GifFramePlayer.fitFrameToView(w, h, previewFrame, previewParent);
            gifInfo.viewScale = scale;
        }
        editTool.refreshPreview(w, h);
        updateInfoText(false);
    }

    void setupDelayPanel() {
        SeekBar seekBar = (SeekBar) findViewById(R.id.seek_delay);
        DelaySeekListener seekListener = new DelaySeekListener(this);
        seekListener.progress = seekBar.getProgress();
        seekBar.setOnSeekBarChangeListener(seekListener);
        findViewById(R.id.text_delay_apply).setOnClickListener(new DelayApplyClickListener(this));
        findViewById(R.id.text_forward).setOnClickListener(new ReverseClickListener(this, 1, 1f));
        findViewById(R.id.text_backward).setOnClickListener(new ReverseClickListener(this, -1, 1f));
        CheckBox reverse = (CheckBox) findViewById(R.id.check_reverse);
        // The listener is removed first so that setChecked fires neither the old listener nor the
        // new one.
        reverse.setOnCheckedChangeListener(null);
        reverse.setChecked(gifInfo.bReverse == -1);
        reverse.setOnCheckedChangeListener(new ReverseCheckListener(this));
    }

    void setupScalePanel() {
        EditText widthEdit = (EditText) findViewById(R.id.edit_width);
        EditText heightEdit = (EditText) findViewById(R.id.edit_height);
        Spinner aspectSpinner = (Spinner) findViewById(R.id.spinner_aspect);
        SeekBar scaleBar = (SeekBar) findViewById(R.id.seek_scale);
        SeekBar qualityBar = (SeekBar) findViewById(R.id.seek_quality);
        GridView scaleGrid = (GridView) findViewById(R.id.grid_scale);
        TextView oneToOne = (TextView) findViewById(R.id.text_one);

        // The scale bar shows rescaleFactor as a fraction of its max; with a max of 100, 0.5 gives
        // 50.
        gifScale = gifInfo.rescaleFactor;
        // Position 1 of the aspect table is the cropped size itself, at least 1 in each dimension.
        ratioWidths[1] = Math.max(1, gifInfo.getCroppedWidth());
        ratioHeights[1] = Math.max(1, gifInfo.getCroppedHeight());
        int width = gifInfo.getDisplayWidth();
        int height = gifInfo.getDisplayHeight();
        widthEdit.setText(String.valueOf(width));
        heightEdit.setText(String.valueOf(height));
        scaleBar.setProgress((int) (gifScale * scaleBar.getMax()));
        // Quality is shown inverted: quality 5 puts the bar at 15.
        qualityBar.setProgress(20 - gifInfo.quality);

        // Adapters are set only the first time the panel opens. The listeners below are replaced
        // every time, so they capture the current width, height and crop values.
        if (aspectSpinner.getAdapter() == null) {
            ArrayAdapter<String> aspects = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.aspect_ratios));
            aspects.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            aspectSpinner.setAdapter(aspects);
            String[] labels = new String[SCALES.length];
            for (int i = 0; i < SCALES.length; i++) {
                // 1/3f rounds to the label "1/3"; the last entry is written as "1/1".
                labels[i] = i == SCALES.length - 1 ? "1/1" : "1/" + Math.round(1 / SCALES[i]);
            }
            scaleGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.item_scale_text, labels));
        }
        // the selection is posted so that the spinner's own first callback comes after it
        aspectSpinner.setOnItemSelectedListener(new AspectSpinnerListener(this, ratioWidths, ratioHeights,
                widthEdit, heightEdit));
        aspectSpinner.post(new SpinnerSelectRunnable2(this, aspectSpinner));
        oneToOne.setOnClickListener(new AspectToggleClickListener(this, oneToOne, aspectSpinner));
        scaleGrid.setOnItemClickListener(new ScaleGridClickListener(this, scaleGrid, SCALES, scaleBar,
                ratioWidths, ratioHeights, widthEdit, heightEdit));
        scaleBar.setOnSeekBarChangeListener(new ScaleSeekBarListener(this, scaleBar, ratioWidths,
                ratioHeights, widthEdit, heightEdit));
        widthEdit.setOnFocusChangeListener(new SizeFocusListener2(this, widthEdit, ratioWidths,
                ratioHeights, heightEdit));
        heightEdit.setOnFocusChangeListener(new ResolutionFocusListener(this, widthEdit, ratioWidths,
                ratioHeights, heightEdit));
        findViewById(R.id.text_resolution_apply).setOnClickListener(new ResolutionApplyListener(this,
                widthEdit, heightEdit, ratioWidths, ratioHeights, qualityBar));
        // The crop rect is copied now, so Cancel restores the state from when the panel opened
        // even after the crop changes.
        RectF savedRect = gifInfo.mCropRect == null ? null : new RectF(gifInfo.mCropRect);
        findViewById(R.id.text_resolution_cancel).setOnClickListener(new CropRestoreListener(this,
                savedRect, aspectPos, aspectSpinner, gifInfo.rescaleFactor, scaleBar, widthEdit, width,
                heightEdit, height));
    }

    /**
     * Opens the sticker editor for decoration type 20 (GifEditItemClickListener), else the text
     * editor on the text item id (TextClickListener; -1 adds a new one), at the given frame.
     */
    void openDecorate(int frameIndex, int id) {
        // Only one sub-editor runs at a time; calls while one is open are ignored.
        if (fragment != null) {
            return;
        }
        hideSlidePanel();
        // Frame-select mode ends before the editor takes over.
        worker.stopSelecting();
        if (frameIndex < 0) {
            // A value of -1 (no current frame) opens the editor at frame 0.
            frameIndex = 0;
        }
        if (id == 20) {
            fragment = DecoStickerFragment.newInstance(-1, frameIndex);
        } else {
            fragment = DecoTextFragment.newInstance(id, frameIndex);
        }
        // Added to the back stack so that the popBackStack in onResult removes it.
        getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onResult(String requestKey, Bundle data) {
        AppLogger.info(TAG, " onResult %s", requestKey);
        // Cleared first so that Back and the title button return to the activity's own handling.
        fragment = null;
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        int position = currentFrameIndex();
        // With a null key the editor closed without changes, so edited keeps its value, but the
        // strip and preview are still reloaded.
        if (requestKey != null) {
            edited = true;
            if ("crop".equals(requestKey)) {
                if (data != null) {
                    // Crop keeps the current frame and records the chosen aspect for the
                    // resolution panel's Cancel.
                    aspectPos = data.getInt("aspectPos", 0);
                }
            } else if (!"frames".equals(requestKey)) {
                // text, sticker and deco editors
                if (data != null) {
                    // Decoration editors report the frame they worked on, and it becomes the
                    // current frame.
                    position = data.getInt("position", position);
                }
            }
        }
        // The editor may have changed the frame list, so the worker and strip are reloaded before
        // the frame is selected.
        worker.setFrames(gifInfo.mGifFrames);
        frameAdapter.setFrames(gifInfo.mGifFrames);
        layoutPreview();
        selectFrame(position);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // The open editor handles Back.
            fragment.onBackPressed();
            return;
        }
        if (hideSlidePanel()) {
            return;
        }
        // Leaving frame-select mode returns to the frame that was selected in that mode.
        if (worker.isSelecting()) {
            worker.stopSelecting();
            selectFrame(worker.getSelectedFrame());
            return;
        }
        if (!edited) {
            // Nothing is unsaved, so the screen leaves at once; is_refresh is true only if GIFs
            // were made.
            finishWithResult(false);
            return;
        }
        // With unsaved edits, asks whether to keep the work, discard it or stay.
        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setMessage(R.string.msg_keep_work)
                .setPositiveButton(R.string.keep, new ConfirmActionListener(this))
                .setNeutralButton(R.string.discard, new DiscardChangesListener(this))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this))
                .show();
    }

    /**
     * The right button of the title bar saves.
     */
    @Override
    protected void onRightClicked() {
        // While an editor is open, the button belongs to that editor.
        if (fragment != null) {
            fragment.onRightClicked();
            return;
        }
        showSaveDialog();
    }

    void showSaveDialog() {
        hideSlidePanel();
        if (editTool.isPlaying()) {
            editTool.pausePlayback(true);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_save_gif, null);
        Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_path);
        EditText nameEdit = (EditText) layout.findViewById(R.id.edit_file_name);
        CheckBox overwrite = (CheckBox) layout.findViewById(R.id.check_overwrite);
        overwrite.setVisibility(View.GONE);

        // The default name and folder come from the GIF's current path, or from gainGifPath for a
        // GIF that was never saved.
        String gifPath = gifInfo.gifPath != null ? gifInfo.gifPath : gifInfo.gainGifPath(this);
        File gifFile = new File(gifPath);
        String defaultFolder = gifFile.getParent();
        String name = gifFile.getName();
        int dot = name.lastIndexOf('.');
        // The extension is stripped, so "clip.gif" shows "clip". A name starting with its only
        // dot, such as ".gif", is kept whole.
        nameEdit.setText(dot > 0 ? name.substring(0, dot) : name);

        String[] folderNames = SettingActivity.getSaveFolderOptions(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, folderNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new FolderSpinnerListener(this, defaultFolder, folderNames,
                spinner, adapter));
        // the folder of the settings is the first choice when it is listed
        String savedFolder = SettingActivity.getSaveFolder(this);
        // Only entries 1 to length-2 are matched, and the saved folder is preselected only if it
        // differs from the GIF's own folder.
        for (int i = 1; i < folderNames.length - 1; i++) {
            if (folderNames[i].equals(savedFolder) && !folderNames[i].equals(defaultFolder)) {
                // Posted so that the selection comes after the spinner's first callback to
                // FolderSpinnerListener.
                spinner.post(new SpinnerSetRunnable(this, spinner, i));
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.save)
                .setView(layout)
                .setPositiveButton(R.string.save, new SaveDialogClickListener(this, spinner, defaultFolder, nameEdit))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this));
        // a reopened work may replace the GIF it was made into
        if (gifInfo.workPath != null) {
            builder.setNeutralButton(R.string.overwrite, new SaveGifDialogListener(this, spinner, defaultFolder, nameEdit));
        }
        builder.show();
    }

    /**
     * Writes the work file (the encrypted GifInfo, reopened from My works) and hands the GIF to
     * the make board.
     */
    void startMakeActivity(String gifPath, String workPath, boolean overwrite) {
        gifInfo.gifPath = gifPath;
        gifInfo.workPath = workPath;
        File workFile = new File(workPath);
        workFile.getParentFile().mkdirs();
        // gifPath and workPath are set first so the written JSON records both paths.
        FileUtil.writeEncryptedFile(this, workFile.getParent(), workFile.getName(), GifInfo.toJson(gifInfo, this));
        Intent intent = new Intent(this, MakeActivity.class);
        intent.putParcelableArrayListExtra("madeGifPaths", madeGifPaths);
        intent.putExtra("overwrite", overwrite);
        intent.putExtra("extra", gifInfo.getExtra());
        // True for any filter name other than null or "None".
        intent.putExtra("is_filter", gifInfo.filterName != null && !"None".equals(gifInfo.filterName));
        startActivityForResult(intent, REQUEST_MAKE);
    }

    void saveTempAndExit() {
        // Stores gifInfo through GifTempUtil, then exits with is_refresh set to true.
        GifTempUtil.saveTempMeta(this, gifInfo, false);
        finishWithResult(true);
    }

    void finishWithResult(boolean refresh) {
        Intent intent = new Intent();
        // A refresh is also requested when any GIF was made during this session.
        intent.putExtra("is_refresh", refresh || !madeGifPaths.isEmpty());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.info(TAG, " onActivityResult %d %d", requestCode, resultCode);
        // Result code 1 from any child, meaning done with output, is passed up and also closes the
        // editor.
        if (resultCode == 1) {
            Intent result = new Intent();
            if (data != null) {
                result.putExtra("output", data.getStringExtra("output"));
            }
            setResult(resultCode, result);
            finish();
        } else if (requestCode == REQUEST_MAKE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The make screen returns the updated list; if the extra is missing, the old list
                // is kept.
                ArrayList<Bundle> made = data.getParcelableArrayListExtra("madeGifPaths");
                if (made != null) {
                    madeGifPaths = made;
                }
                // The work was just saved, so Back no longer asks.
                edited = false;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // gifInfo is null only when onCreate bailed out; nothing is saved then.
        if (gifInfo != null) {
            outState.putBundle("gifInfo", gifInfo.getExtra());
            outState.putBoolean("edited", edited);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editTool != null && editTool.isPlaying()) {
            editTool.pausePlayback(true);
            // Keeps the play icon in line with playback, which was paused while the screen was
            // away.
            playButton.setImageResource(R.drawable.ic_menu_play);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that the end of onCreate registered.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        if (editTool != null) {
            editTool.release(false);
        }
        if (worker != null) {
            worker.finish();
        }
        super.onDestroy();
    }
}
