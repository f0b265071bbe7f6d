/*
 * Plays a GIF built from cached frame bitmaps, showing frames in an image view or handing them to
 * a filter renderer, and shows each frame's text and sticker items as views in an overlay layout.
 * play() posts FrameRunnable on a main-looper handler; it reads frames, frameIndex, frameStep and
 * lastFrameTime from this class and re-posts itself while playing stays true. Frame pixels come
 * from the FrameCache through loadFrameBitmap, then are cropped to mCropRect and fitted to the
 * display size. preloadFrames fills the cache in batches of five, with GrabberCallback advancing
 * the shared batch counters, and finish() stops the grabber and decides whether the cache is
 * released.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.FilterView;
import com.fenvidor.media.gifmaker.gifedit.PrePlayerFragment;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.info.GifTextItem;
import com.fenvidor.media.gifmaker.make.MakeService;
import com.fenvidor.media.gifmaker.model.cache.FrameCache;
import com.fenvidor.media.gifmaker.util.ImageUtil;
import com.fenvidor.media.gifmaker.util.Logger;
import com.fenvidor.media.gifmaker.util.ResultCallback;
import com.fenvidor.media.gifmaker.util.ServiceUtil;
import com.fenvidor.media.gifmaker.util.UriUtil;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingView;

public class GifPlayer {

    /**
     * Default target for frames; FilterResultRunnable also draws filtered bitmaps into it.
     */
    ImageView imageView;
    /**
     * Holds one view per text or sticker item of the current frame; item clicks are forwarded to
     * the overlay itself with the item id as its tag.
     */
    protected FrameLayout overlayLayout;

    /**
     * Playback controls, shown and hidden with slide animations; their text_curr_count child shows
     * the "current/total" counter.
     */
    private ViewGroup controlsView;

    GifInfo gifInfo;

    private Context context;
    public java.util.List<GifFrame> frames;
    /**
     * Frame bitmap cache, read under lock by loadFrameBitmap and filled by preloadFrames.
     */
    FrameCache frameGrabber;
    boolean playing = false;
    static String TAG = "GifPlayer";
    /**
     * Set only by the view constructor, on the main looper; while it is null, play, pause and
     * showControls post nothing.
     */
    Handler handler = null;
    TextView countText;
    /**
     * Number of frames, set by setFrames; the modulo steps on frame indexes check that it is
     * non-zero first.
     */
    int frameCount = 1;
    private PrePlayerFragment prePlayer = null;
    Runnable hideRunnable = new HideRunnable(this);
    /**
     * Frame shown before the current one; computeFrameIndex stops skipping removed frames when it
     * reaches it.
     */
    int previousIndex = 0;
    /**
     * Raw index of the shown frame, -1 before the first; playback lets it grow up to three times
     * frameCount, so readers take it modulo frameCount.
     */
    int frameIndex = -1;
    /**
     * Planned time in milliseconds of the next playback run, used to subtract lateness from the
     * next delay.
     */
    long lastFrameTime = -1;
    /**
     * draw each frame
     */
    final Runnable frameRunnable = new FrameRunnable(this);
    WindowManager windowManager;
    FastImageProcessingView processingView;
    project.android.imageprocessing.c.c renderer;
    project.android.imageprocessing.a_2 processor;

    /**
     * Each created item view is appended here; renderTextItems removes views from the overlay but
     * leaves this list as it is.
     */
    List<View> itemViews = new ArrayList<>();
    private int pendingIndex = -1;
    /**
     * Added to frameIndex on every playback step; a negative step plays backward.
     */
    int frameStep = 1;

    /**
     * True from preloadFrames until GrabberCallback reports completion or failure; isLoading and
     * isEditing both return it.
     */
    protected boolean loading = false;
    /**
     * Serializes cache reads in loadFrameBitmap among the callers of this player.
     */
    private final Object lock = new Object();
    /**
     * Frames grabbed so far, counted by GrabberCallback.onProgress; batchStart and batchEnd bound
     * the batch being grabbed, e.g. 5 to 10.
     */
    int completedCount = 0;
    int batchStart = 0;
    int batchEnd = 0;
    /**
     * Once prepareFilter sets it, showBitmap sends frames here instead of to the image view.
     */
    private FilterView filterRenderer;

    /**
     * Player without views or handler: play posts nothing, but frames can still be rendered to
     * bitmaps through renderFrame and getFrameBitmap.
     */
    public GifPlayer(Context context, FrameCache cache, GifInfo gifInfo) {
        this.context = context;
        this.frameGrabber = cache;
        this.gifInfo = gifInfo;
        if (gifInfo != null && gifInfo.mGifFrames != null) {
            setFrames(gifInfo.mGifFrames);
        }
    }

    public GifPlayer(ImageView imageView, ViewGroup controlView, FrameLayout overlayLayout, FrameCache cache, GifInfo gifInfo) {
        // The handler is created only together with an image view, on the main looper, so frame
        // runs and the hide timer execute on the UI thread.
        if (imageView != null) {
            this.context = imageView.getContext();
            this.handler = new Handler(Looper.getMainLooper());
        }
        this.imageView = imageView;
        this.overlayLayout = overlayLayout;
        this.controlsView = controlView;
        if (this.controlsView != null) {
            // countText is looked up before setFrames so the counter starts at "1/n".
            this.countText = (TextView) this.controlsView.findViewById(R.id.text_curr_count);
        }
        this.gifInfo = gifInfo;
        if (gifInfo != null && gifInfo.mGifFrames != null) {
            setFrames(gifInfo.mGifFrames);
        }
        this.frameGrabber = cache;
    }

    public void showBitmap(final Bitmap bitmap) {
        Logger.logInfo(TAG, " make setImageBitmap  mImageView " + imageView);
        // The first target that is set takes the bitmap: the pre-player, else the filter renderer,
        // else the image view.
        if (prePlayer != null) {
            prePlayer.setBitmap(bitmap);
        } else if (filterRenderer != null) {
            filterRenderer.setSourceBitmap(bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void prepareFilter(FrameLayout mLayoutContainerFilter, final Bitmap bitmap) {
        // Starts the filter renderer with this bitmap and gifInfo.filterName; its output reaches
        // the image view through FilterCallback and FilterResultRunnable.
        FilterCallback callback = new FilterCallback(this);
        filterRenderer = new FilterView(mLayoutContainerFilter, bitmap, gifInfo.filterName, callback);
    }

    public void selectFilter(int name) {
        if (filterRenderer != null) {
            String filterName = filterRenderer.switchFilter(name);
            // The chosen name is stored in gifInfo only when switchFilter returns one, so a null
            // keeps the previous name.
            if (filterName != null) {
                gifInfo.filterName = filterName;
            }
        }
    }

    public void setFilterParams(int width, int height, FrameLayout filterLayout) {
        if (filterRenderer != null) {
            // Passes the new size to the renderer and invalidates its GL view so it redraws at
            // that size.
            filterRenderer.onSizeChanged(width, height);
            filterRenderer.getGlView().invalidate();
        }
    }

    private void showControls(boolean hideDelay) {
        if (context != null && controlsView != null) {
            if (this.countText != null)
                this.countText.setText(new StringBuilder().append(getCurrentIndex() + 1).append("/").append(frameCount).toString());
            // The slide-in runs only when the controls are not already visible, so repeated calls
            // don't restart the animation.
            if (controlsView.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
                controlsView.setAnimation(animation);
                controlsView.setVisibility(View.VISIBLE);
            }
            if (handler != null) {
                // Any pending hide is cancelled first; with hideDelay the controls hide again
                // after 5000 ms, without it they stay until hideControls is called.
                handler.removeCallbacks(hideRunnable);
                if (hideDelay)
                    handler.postDelayed(hideRunnable, 5000);
            }
        }
    }

    public void hideControls() {
        if (context != null && controlsView != null) {
            // Hides with the slide-out animation whatever the current visibility.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
            controlsView.setAnimation(animation);
            controlsView.setVisibility(View.GONE);
        }
    }

    public void setFrames(java.util.List<GifFrame> frames) {
        if (frames != null) {
            // frames and frameCount change together under the player's monitor, the lock
            // getCurrentIndex, seekTo and setFrameStep also take. A null list is ignored; an empty
            // list gives frameCount 0, at which playback runs do nothing.
            synchronized (this) {
                this.frames = frames;
                this.frameCount = frames.size();
                if (this.countText != null)
                    this.countText.setText(new StringBuilder().append(getCurrentIndex() + 1).append("/").append(this.frameCount).toString());
            }
        }
    }

    public synchronized int getCurrentIndex() {
        // e.g. 10 frames and frameIndex 23 give 3; before the first frame, with frameIndex -1, it
        // gives 0.
        return (frameCount != 0 && frameIndex >= 0) ? (frameIndex % frameCount) : 0;
    }

    public void setFrameStep(int frameStep) {
        synchronized (this) {
            this.frameStep = frameStep;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Selection mode of the editor's frame strip: while it is on, a tapped frame is marked to be
     * dropped from the made GIF (toggleFrame).
     */
    private boolean selecting = false;

    public void startSelecting() {
        selecting = true;
    }

    public void stopSelecting() {
        selecting = false;
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * The frame last shown (seekTo or showFrame).
     */
    public int getSelectedFrame() {
        return getCurrentIndex();
    }

    /**
     * Marks the frame dropped, or keeps it again. A frame is not dropped when fewer than 2 frames
     * would be left.
     */
    public void toggleFrame(int index) {
        // A null list or an out-of-range index changes nothing.
        if (frames == null || index < 0 || index >= frames.size()) {
            return;
        }
        GifFrame frame = frames.get(index);
        if (frame.bRemoval == 1) {
            frame.bRemoval = 0;
        } else {
            // Counts frames still kept: with 3 kept one can be dropped, with 2 none can.
            int count = 0;
            for (GifFrame f : frames) {
                if (f.bRemoval != 1) {
                    count++;
                }
            }
            if (count > 2) {
                frame.bRemoval = 1;
            }
        }
    }

    /**
     * Makes index the current frame without drawing it; the editor draws it itself.
     */
    public synchronized void seekTo(int index) {
        if (frameCount != 0) {
            // Brings any int into range: with 10 frames, -1 gives 9 and 25 gives 5; the next
            // playback run steps on from here.
            frameIndex = (frameCount + index % frameCount) % frameCount;
        }
    }

    /**
     * The frames are still being read (preloadFrames).
     */
    public boolean isEditing() {
        return loading;
    }

    public void setEditing(boolean editing) {
        loading = editing;
    }

    /**
     * 1 plays forward, -1 backward.
     */
    public void setDirection(int direction) {
        setFrameStep(direction);
    }

    public void setReverse(int reverse) {
        setFrameStep(reverse);
    }

    public void showFrame(int frameIndex, boolean prev) {
        if (frameCount != 0) {
            // Wraps by one turn: with 10 frames, -1 gives 9 and 10 gives 0.
            frameIndex = (frameCount + frameIndex) % frameCount;
            GifFrame frame = frames.get(frameIndex);
            if (frame != null) {
                this.frameIndex = frameIndex;
                Bitmap bitmap = getFrameBitmap(frameIndex);
                if (bitmap != null) {
                    showBitmap(bitmap);
                    // With prev set, the frame's items are redrawn and the controls are shown
                    // without auto-hide.
                    if (prev) {
                        renderTextItems(frame.mGroupItems);
                        showControls(false);
                    }
                }
            }
        }
    }

    public void pause() {
        synchronized (this) {
            playing = false;
        }
        // Controls appear only if they were hidden, and then with the 5-second auto-hide.
        if (controlsView != null && controlsView.getVisibility() != View.VISIBLE) {
            showControls(true);
        }
        // Removing the pending run ends the loop, since FrameRunnable is the only thing that
        // re-posts itself.
        if (handler != null)
            handler.removeCallbacks(frameRunnable);
    }

    public void stop() {
        synchronized (this) {
            playing = false;
            // finish runs while the player's monitor is held; the pending frame run is removed
            // afterwards.
            finish();
        }
        if (handler != null)
            handler.removeCallbacks(frameRunnable);
    }

    public void play() {
        // An early return while playing keeps a second loop from starting; without frames there is
        // nothing to play.
        if (playing || this.frames == null)
            return;
        synchronized (this) {
            playing = true;
        }

        if (controlsView != null) {
            hideControls();
        }
        // Resetting lastFrameTime makes the first delay lose only the first frame's drawing time.
        lastFrameTime = System.currentTimeMillis();
        // Without a handler, playing becomes true but no frame runs.
        if (handler != null)
            handler.post(frameRunnable);
    }

    public void renderTextItems(List<Integer> items) {
        if (overlayLayout != null) {
            // Rebuilds the overlay: all earlier item views are removed, then one view is made per
            // item id of this frame; items must not be null while an overlay exists.
            overlayLayout.removeAllViews();
            for (Integer id : items) {
                GifTextItem item = gifInfo.getGifTextItem(id);
                createItemView(item);
            }
            // The picture-frame image, if set, is decoded again on every call and set as the
            // overlay's foreground.
            if (gifInfo.picFramePath != null) {
                Bitmap bitmap = ImageUtil.decodeSampledUri(320,
                        196608, Uri.fromFile(new File(
                                gifInfo.picFramePath)), context.getContentResolver(),
                        false);
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(
                            overlayLayout.getResources(), bitmap);
                    overlayLayout.setForeground(drawable);
                }
            }
        }
    }

    public View createItemView(GifTextItem item) {
        // Stays null when there is no overlay, no item, a type other than text or sticker, or a
        // sticker without a path.
        View itemView = null;
        if (overlayLayout != null && item != null) {
            // type 10: text item
            if (item.type == GifTextItem.TEXT) {
                AutofitTextView textView = new AutofitTextView(
                        overlayLayout.getContext());
                itemView = textView;
                textView.setVisibility(View.VISIBLE);
                // The id tag is read back as an int by the click listeners, which copy it onto the
                // overlay.
                textView.setTag(item.id);
                if (item.FontPath != null)
                    textView.setTypeface(Typeface.createFromFile(item.FontPath));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSize);
                textView.setTextColor(item.textColor);
                // transparent runs from 0 to 255 and maps to alpha 0 to 1, e.g. 128 gives about
                // 0.5.
                textView.setAlpha(item.transparent / 255.0f);
                textView.setStrokeColor(item.strokeColor);
                textView.setStrokeWidth(item.strokeWidth);
                textView.setTranslationX(item.tx);
                textView.setTranslationY(item.ty);
                textView.setScaleX(item.textScale);
                textView.setScaleY(item.textScale);
                textView.setRotation(item.rotation);
                textView.setSingleLine(false);
                textView.setOutLine(false);
                // Without text, a placeholder is shown.
                if (item.text != null)
                    textView.setText(item.text);
                else
                    textView.setText("Input Text");
                View.OnClickListener listener = new TextItemClickListener(this);
                textView.setOnClickListener(listener);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                overlayLayout.addView(itemView, params);
                itemViews.add(itemView);
            // type 20: sticker item
            } else if (item.type == GifTextItem.STICKER && item.stickerPath != null) {
                ImageView stickerView = new ImageView(overlayLayout.getContext());
                itemView = stickerView;
                Bitmap bitmap = ImageUtil.decodeSampledUri(320,
                        196608, Uri.fromFile(new File(
                                item.stickerPath)), context.getContentResolver(),
                        false);
                // A sticker whose image fails to decode is still added as an empty image view,
                // keeping its position, tag and click handler.
                if (bitmap != null) {
                    stickerView.setImageBitmap(bitmap);
                }
                stickerView.setTranslationX(item.tx);
                stickerView.setTranslationY(item.ty);
                stickerView.setScaleX(item.textScale);
                stickerView.setScaleY(item.textScale);
                stickerView.setRotation(item.rotation);
                stickerView.setTag(item.id);
                View.OnClickListener listener = new StickerClickListener(this);
                stickerView.setOnClickListener(listener);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                overlayLayout.addView(itemView, params);
                itemViews.add(itemView);
            }
        }
        return itemView;
    }

    public Bitmap renderFrame(int index, Context context) {
        Bitmap frameBitmap = null;
        if (frameCount != 0) {
            index = index % frameCount;
            // Pixels come from frames via processFrame while item ids come from
            // gifInfo.mGifFrames; the constructors start both from the same list.
            frameBitmap = processFrame(index, gifInfo.getDisplayWidth(), gifInfo.getDisplayHeight(), 0, gifInfo.mCropRect, 0);
            GifFrame frameInfo = gifInfo.mGifFrames.get(index);
            List<GifTextItem> itemlist = new ArrayList<>();
            for (int id : frameInfo.mGroupItems) {
                itemlist.add(gifInfo.getGifTextItem(id));
            }
            // Items, picture frame and viewScale are drawn into the bitmap itself, unlike the
            // overlay views used in playback.
            frameBitmap = ImageUtil.renderOverlay(context, frameBitmap, itemlist,
                    gifInfo.picFramePath, gifInfo.viewScale);
        }
        return frameBitmap;
    }

    public Bitmap renderFrameWithItems(Bitmap frameBitmap, GifFrame frame, Context context) {
        if (frameCount != 0 && frameBitmap != null && frame != null && context != null) {
            List<GifTextItem> itemlist = new ArrayList<>();
            for (int id : frame.mGroupItems) {
                itemlist.add(gifInfo.getGifTextItem(id));
            }
            frameBitmap = ImageUtil.renderOverlay(context, frameBitmap, itemlist,
                    gifInfo.picFramePath, gifInfo.viewScale);
            return frameBitmap;
        }
        // Returns null, not the input bitmap, when there are no frames or any argument is missing.
        return null;
    }

    public Bitmap getFrameBitmap(int index) {
        // The index wraps modulo frameCount; the result is null when there are no frames.
        return processFrame(index, gifInfo.getDisplayWidth(), gifInfo.getDisplayHeight(), 0, gifInfo.mCropRect, 0);
    }

    private Bitmap processFrame(int index, int frameWidth, int frameHeight, int rotation, RectF cropRect, int flip) {
        Bitmap frameBitmap = null;
        if (frameCount != 0) {
            // e.g. index 12 with 10 frames reads frame 2.
            index = index % frameCount;
            GifFrame frame = frames.get(index);
            Bitmap origin = loadFrameBitmap(frame, gifInfo.getFrameWidth(), gifInfo.getFrameHeight());
            // Without a crop rect the loaded bitmap is used as it is.
            frameBitmap = cropRect != null ? ImageUtil.clipToShape(origin, 0, cropRect, 0, null, true) : origin;
            if (frameBitmap != null)
                frameBitmap = ImageUtil.rotateAndFit(frameBitmap, 0, frameWidth, frameHeight, false, origin == frameBitmap ? false : true);
        }
        return frameBitmap;
    }

    public Bitmap renderCroppedFrame(GifFrame frame) {
        Bitmap frameBitmap = null;
        int frameWidth = gifInfo.getDisplayWidth();
        int frameHeight = gifInfo.getDisplayHeight();
        RectF cropRect = gifInfo.mCropRect;
        // Same steps as processFrame, but for a given frame with no index lookup; the playback
        // loop draws through it.
        Bitmap origin = loadFrameBitmap(frame, gifInfo.getFrameWidth(), gifInfo.getFrameHeight());
        frameBitmap = cropRect != null ? ImageUtil.clipToShape(origin, 0, cropRect, 0, null, false) : origin;
        if (frameBitmap != null)
            frameBitmap = ImageUtil.rotateAndFit(frameBitmap, 0, frameWidth, frameHeight, false, origin != frameBitmap);
        return frameBitmap;
    }

    private Bitmap loadFrameBitmap(GifFrame frame, int frameWidth, int frameHeight) {
        final String frameUri = frame.mFrameUri;
        Bitmap frameBitmap = null;
        // Rotation is read from the URI, then set to 0 for bitmaps taken from the cache.
        int rotation = UriUtil.getRotation(Uri.parse(frameUri));
        if (frameBitmap == null && frameGrabber != null) {
            synchronized (lock) {
                // cached frames are already upright
                frameBitmap = frameGrabber.loadBitmap(frameUri);
                rotation = 0;
            }
        }
        // Fitted to the GIF's frame size, the source that is then cropped and fitted to the
        // display size.
        frameBitmap = ImageUtil.rotateAndFit(frameBitmap, rotation, frameWidth, frameHeight, false, true);
        return frameBitmap;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setGrabbing(boolean grabbing) {
        // frameGrabber must be set; finish checks it before calling.
        frameGrabber.setGrabbing(grabbing);
    }

    public void stopGrabber() {
        Logger.logInfo(TAG, " stopGrabber");
        if (frameGrabber != null) {
            // waits until no other thread holds the grabber
            synchronized (frameGrabber) {
            }
            // Cancel comes before clear; this runs once GrabberCallback sees all frames grabbed,
            // and from finish.
            frameGrabber.cancel();
            frameGrabber.clear();
        }
    }

    /**
     * Grabs the frames of the given gif in batches of five.
     */
    public void preloadFrames(GifInfo gifInfo, ResultCallback<GifInfo> callback) {
        List<String> uris = new ArrayList<>();
        for (GifFrame gifFrame : gifInfo.mGifFrames) {
            uris.add(gifFrame.mFrameUri);
        }
        int size = uris.size();
        // GrabberCallback shares completedCount, batchStart and batchEnd with this player and
        // requests each following batch itself.
        ResultCallback<Object> grabCallback = new GrabberCallback(this, size, callback, uris);
        // Marks the cache as in use; finish clears the mark when its context is an Activity.
        AppHelper.setCacheUsed(context, true);
        loading = true;
        // e.g. 12 frames are grabbed as 0 to 5, then 5 to 10, then 10 to 12.
        batchEnd = Math.min(5, size);
        List<String> tmp = uris.subList(0, batchEnd);
        frameGrabber.grabFrames(tmp, grabCallback);
    }

    public void stopPlayer() {
        Logger.logInfo(TAG, " stopPlayer");
        // Runs only when both processor and renderer are set; renderer is cleared afterwards, so a
        // second call does nothing.
        if (processor != null && renderer != null) {
            processor.c();
            renderer.r();
            renderer = null;
            if (windowManager != null)
                windowManager.removeView(processingView);
        }
    }

    public void finish() {
        Logger.logInfo(TAG, " GifPlayer : finish ");
        // The filter renderer is destroyed first, whether or not a grabber exists.
        if (filterRenderer != null)
            filterRenderer.destroy();
        if (frameGrabber != null && context != null) {
            // waits until no other thread holds the grabber
            synchronized (frameGrabber) {
            }
            setGrabbing(true);
            stopGrabber();
            // With an Activity context the cache is released unless MakeService is running, and
            // the in-use mark is cleared; with any other context it is released only while no one
            // has marked it in use.
            if (context instanceof Activity) {
                if (!ServiceUtil.isServiceRunning(context, MakeService.class))
                    frameGrabber.release();
                AppHelper.setCacheUsed(context, false);
            } else if (!AppHelper.isCacheUsed(context)) {
                frameGrabber.release();
            }
        }
    }

}
