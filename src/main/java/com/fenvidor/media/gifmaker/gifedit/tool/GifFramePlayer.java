/*
 * Decodes GIF frames from a disk-backed cache and composes them with crop, display scaling, deco
 * views (text and stickers) and an optional picture frame, then shows or plays them in an
 * ImageView. Playback runs on the main looper: startPlayback posts playRunnable, which picks the
 * next frame not marked removed, shows it, updates the panel text and reposts itself with a delay
 * corrected for lateness. The loop ends when running is cleared by pausePlayback, release or an
 * error. Filters work in two ways: a preview FilterManager renders asynchronously into the
 * ImageView, while composeFrame pushes each frame through frameFilter on a background
 * HandlerThread and blocks on lock until the callback stores lastBitmap. initFilter must run
 * before composeFrame for filtered output, and release stops ticks, releases both filters and
 * quits that thread.
 */
package com.fenvidor.media.gifmaker.gifedit.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.view.StrokedTextView;
import com.fenvidor.media.gifmaker.common.view.FontLoader;
import com.fenvidor.media.gifmaker.gifedit.FilterManager;
import com.fenvidor.media.gifmaker.gifedit.info.GifDecoItem;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.model.cache.DiskCachedBitmapLoader;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  GIF frame player with filter implementation
 *  
 */
public class GifFramePlayer {

    private static String TAG = GifFramePlayer.class.getSimpleName();
    
    /**
     * Passed to every cropRoundedWithFill call; nothing in this class changes it from 0.
     */
    private int cropType = 0;
    
    /**
     * Written under this object's monitor by the start and stop paths and read by each playback
     * tick before it reposts.
     */
    private boolean running = false; 
    private Handler mainHandler = null;
    private HandlerThread filterThread = null;
    private Handler filterHandler = null;
    /**
     * Monitor that pairs the wait in applyFilterSync with the notify from either the filter
     * callback built in initFilter or the null-bitmap branch run on the filter thread.
     */
    private Object lock = new Object();
    /**
     * Latest filtered frame, written on the filter thread and returned by applyFilterSync; the
     * previous value is recycled when a different bitmap replaces it.
     */
    private Bitmap lastBitmap = null;
    
    private Context context;
    private GifInfo gifInfo;
    private FilterManager previewFilter;
    private FilterManager frameFilter;
    private DiskCachedBitmapLoader frameCache;

    private ViewGroup panelView;
    
    private ImageView imageView;
    /**
     * Overlay for deco views; addDecoItems clears and refills it each time showFrame runs with the
     * deco layer enabled.
     */
    protected FrameLayout frameContainer;
    private TextView durationText;
    private TextView frameCountText;

    /**
     * Step added to the current index on each tick: 1 plays forward, and a negative value plays
     * backward because nextFrameIndex adds one frameCount to negative positions.
     */
    private int frameOffset = 1; 
    
    Runnable hidePanelTask = new Runnable() {
        
        @Override
        public void run() {
            hidePanel();
        }
    };
    
    /**
     * Index shown before currentFrame; nextFrameIndex compares against it to stop skipping removed
     * frames.
     */
    private int previousFrame = 0;
    /**
     * -1 until the first tick or seek, after that the last shown index reduced modulo frameCount.
     */
    private int currentFrame = -1;
    /**
     * Wall-clock time the coming tick was scheduled for; each tick subtracts its lateness against
     * this value from the next delay.
     */
    private long nextFrameTime = -1;
    private int frameCount = 0; // frame count taken when playback starts
    private final Runnable playRunnable = new Runnable() {
     
        // skips frames marked as removed
        private int nextFrameIndex(int advance) {
            
            if (frameCount == 0)
                return 0;
            
            // Only one wrap is applied: a negative position gains one frameCount and one at or
            // past 3*frameCount loses one. The result is not reduced here, so callers take it
            // modulo frameCount. Example with 4 frames and offset -1: from currentFrame 0 the
            // position -1 becomes 3.
            int nextPos = advance + frameOffset;
            if (nextPos < 0)
                nextPos += frameCount;
            else if (nextPos >= frameCount * 3)
                nextPos -= frameCount;

            if (gifInfo.mGifFrames != null) {
                GifFrame gifFrame = gifInfo.mGifFrames.get(nextPos % frameCount);
                // A removed frame is skipped by stepping again from its position. Once a frame was
                // shown, the recursion stops when the position equals previousFrame, even if that
                // frame is removed.
                if (gifFrame != null && gifFrame.bRemoval == 1) {
                    // Example: 4 frames, offset 1, frame 1 removed, currentFrame 0, previousFrame
                    // 3. Position 1 is removed and differs from 3, so the call steps again from 1
                    // and returns 2, which is kept.
                    if (previousFrame != nextPos || currentFrame == -1) {
                        nextPos = nextFrameIndex(nextPos);
                    }
                }
            }
            return nextPos;
        }
        
        @Override
        public void run() {
            
            try {
                // Ticks still queued after a stop return here without reposting, which ends the
                // loop.
                if (frameCache == null || !running || frameCount == 0)
                    return;
                
                // Lower bound in ms on how long a frame is shown.
                final int delay = 50;
                int nextFrameIndex = nextFrameIndex(currentFrame) % frameCount;
                GifFrame nextFrame = gifInfo.mGifFrames.get(nextFrameIndex % frameCount);
                
                // The deco layer is rebuilt for this frame; a frame missing from the cache leaves
                // the view as it was, but the index still advances.
                showFrame(nextFrame, true);
                if (currentFrame != -1) {
                    previousFrame = currentFrame;
                }
                currentFrame = nextFrameIndex;

                int nextDelay = nextFrame.getDelayMs(gifInfo.delayFactor);
                // Frames faster than 50 ms are held for 50 ms; the panel shows this raised value,
                // not the corrected delay below.
                int frameDelay = nextDelay < delay ? delay : nextDelay;
                long now = System.currentTimeMillis();
                // Subtracts how late this tick ran; e.g. a 100 ms frame whose tick came 15 ms
                // after nextFrameTime is rescheduled 85 ms out. Results under 10 ms become 10 so a
                // late tick never reposts at zero.
                nextDelay = frameDelay - (int)(now - nextFrameTime);
                nextDelay = nextDelay < 10 ? 10 : nextDelay;
                nextFrameTime = now + nextDelay;
                showFrameInfo(getCurrentFrameIndex(), frameDelay);
                if (running) {
                    mainHandler.postDelayed(playRunnable, nextDelay);
                }
            } catch (Exception e) {
                // A failure in any tick is logged and stops playback instead of reposting.
                AppLogger.errorWithCause(TAG, e, " Error mGifRunner :  ");
                stopPlaybackState();
            }
           
        }
    };

    public GifFramePlayer(Activity activity, FrameLayout frameContainer, ImageView imageView,
            ViewGroup panelView, TextView durationText, GifInfo gifInfo) {
        // Setup is delegated to the four-argument constructor; the panel views are attached only
        // when an ImageView was given, matching that constructor's guard.
        this(activity, frameContainer, imageView, gifInfo);
        if (imageView != null) {
            this.panelView = panelView;
            this.durationText = durationText;
            if (panelView != null)
                frameCountText = (TextView) panelView.findViewById(R.id.text_curr_count);
        }
    }

    /**
     * With a null imageView nothing is initialized, so context, mainHandler and frameCache stay
     * null.
     */
    public GifFramePlayer(Activity activity, FrameLayout frameGifPlayer, ImageView imageView, GifInfo gifInfo) {
        if (imageView != null) {
            this.context = activity;
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.imageView = imageView;
            this.frameContainer = frameGifPlayer;
            if (panelView != null) 
                frameCountText = (TextView) this.panelView.findViewById(R.id.text_curr_count);
            this.gifInfo = gifInfo;
            
            int minScreenSize = GifApp.getMinScreenSize(activity);
            // Height over width; values up to 1 mean landscape or square frames.
            float scrAspectRatio = (float) this.gifInfo.getFrameHeight() / (float) this.gifInfo.getFrameWidth();
            float offsetInPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context
                    .getResources().getDisplayMetrics());
            // Thumbnail width is a quarter of the smaller screen side for landscape or square
            // frames and a sixth for portrait ones, minus 2 dp, capped at the frame width.
            // Example: 1080 px and 2 dp = 6 px gives 264 for landscape; portrait gives 174, with
            // height 1.5 * 174 = 261 at aspect 1.5.
            int thumbSize = 0;
            if (scrAspectRatio <= 1) {
                thumbSize = (int) (minScreenSize / 4 - offsetInPixel);
            } else {
                thumbSize = (int) (minScreenSize / 6 - offsetInPixel);
            }
            if (thumbSize > this.gifInfo.getFrameWidth())
                thumbSize = this.gifInfo.getFrameWidth();
            frameCache = GifApp.getFrameGrabber(activity, thumbSize,
                    (int) (scrAspectRatio * (float) thumbSize),
                    this.gifInfo.getFrameWidth(), this.gifInfo.getFrameHeight());
        
        }
    }

    /**
     * Constructor without views or main handler; startPlayback on such an instance never posts a
     * tick, so it serves composeFrame and decodeFrame.
     */
    public GifFramePlayer(Context context, GifInfo gifInfo) {
        this.context = context;
        this.gifInfo = gifInfo;
        frameCache = GifApp.createFrameGrabber(context.getApplicationContext(),
                gifInfo.getFrameWidth(), gifInfo.getFrameHeight());
    }
    
    /**
     * Sizes frame to fill parent along one side and keep the frame's aspect ratio, returning the
     * scale used. The smaller of the two scales wins: a 200x100 frame in a 400x400 parent has
     * width scale 2 and height scale 4, so frame becomes 400x200 and 2 is returned.
     */
    public static float fitFrameToView(int frameWidth, int frameHeight, FrameLayout frame,
            View parent) {

        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();

        float heightScale = (float) parentHeight / frameHeight;
        float frameScale = (float) parentWidth / frameWidth;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frame.getLayoutParams();
        if (frameScale < heightScale) {
            layoutParams.width = parentWidth;
            layoutParams.height = Math.round(frameHeight * frameScale);
        } else {
            layoutParams.height = parentHeight;
            layoutParams.width = Math.round(frameWidth * heightScale);
            frameScale = heightScale;
        }
        frame.setLayoutParams(layoutParams);
        frame.forceLayout();
        return frameScale;
    }

    /**
     * Copies srcBmp into a new bitmap of the same size and draws the deco views at scale 1 with no
     * offset over it. A null, recycled or empty-list input is returned unchanged; otherwise the
     * source is recycled and the copy returned.
     */
    private static Bitmap applyDecoItems(Context context, Bitmap srcBmp, List<GifDecoItem> decoItemList, String picFrame) {
        if (srcBmp != null && decoItemList != null && decoItemList.size() != 0
                && (!srcBmp.isRecycled())) {
            int width = srcBmp.getWidth();
            int height = srcBmp.getHeight();
            FrameLayout tmpDecoLayer = new FrameLayout(context);
            addDecoItems(tmpDecoLayer, decoItemList, picFrame, 1, 0, 0);
            Bitmap.Config config = srcBmp.getConfig();
            if (config == null) {
                if (srcBmp.hasAlpha())
                    config = Bitmap.Config.ARGB_8888;
                else
                    config = Bitmap.Config.RGB_565;
            }
            Bitmap decoBitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(decoBitmap);
            canvas.drawBitmap(srcBmp, 0, 0, null);
            // The temporary layer is never attached to a window, so it is measured and laid out by
            // hand to the bitmap size; without this its children have no size and nothing is
            // drawn.
            tmpDecoLayer.measure(canvas.getWidth(), canvas.getHeight());
            tmpDecoLayer.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.save();
            tmpDecoLayer.draw(canvas);
            canvas.restore();
            // After this the caller's bitmap is recycled, so only the returned reference may be
            // used.
            if (decoBitmap != srcBmp) {
                srcBmp.recycle();
                srcBmp = decoBitmap;
            }
        }
        return srcBmp;
    }

    /**
     * Builds one view for a deco item and adds it to decoLayer centered: text items become
     * StrokedTextView with clickListener, stickers with a path become ImageView with
     * resizeListener. Each view's tag is the item id. Returns null for a null layer or item,
     * another type, or a sticker without a path.
     */
    public static View createDecoView(FrameLayout decoLayer, GifDecoItem gifDecoItem, float scale, float offsetX, float offsetY,
            OnClickListener clickListener, OnClickListener resizeListener) {
        View view = null;
        if (decoLayer != null && gifDecoItem != null) {
            Context context = decoLayer.getContext();
            if (gifDecoItem.type == GifDecoItem.TEXT) {

                StrokedTextView strokedTextView = new StrokedTextView(decoLayer
                        .getContext());
                view = strokedTextView;
                strokedTextView.setVisibility(View.VISIBLE);
                strokedTextView.setTag(Integer.valueOf(gifDecoItem.id));
                try {
                    // A custom font file takes precedence over a named font; any load failure
                    // keeps the view's default typeface.
                    if (gifDecoItem.FontPath == null)
                        strokedTextView.setTypeface(FontLoader.getInstance(context)
                                .getTypeface(context, gifDecoItem.FontName));
                    else
                        strokedTextView.setTypeface(Typeface.createFromFile(gifDecoItem.FontPath));
                } catch (Exception e) {
                    // ignore it
                }
                strokedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, gifDecoItem.textSize);
                // Example: transparent 128 gives alpha about 0.5.
                strokedTextView.setAlpha((float) gifDecoItem.transparent / 255f);
                strokedTextView.setStrokeColor(gifDecoItem.strokeColor);
                strokedTextView.setStrokeWidth(gifDecoItem.strokeWidth);
                strokedTextView.setTextColor(gifDecoItem.textColor);
                // Offsets are in frame pixels and move the view from the layer center; e.g. tx
                // 120, offsetX 20 and scale 2 shift it 200 px. decoScale is multiplied by the same
                // scale.
                strokedTextView.setTranslationX((gifDecoItem.tx - offsetX) * scale);
                strokedTextView.setTranslationY((gifDecoItem.ty - offsetY) * scale);
                strokedTextView.setScaleX(gifDecoItem.decoScale * scale);
                strokedTextView.setScaleY(gifDecoItem.decoScale * scale);
                strokedTextView.setRotation(gifDecoItem.rotation);
                strokedTextView.setSingleLine(false);
                if (gifDecoItem.text != null) {
                    strokedTextView.setText(gifDecoItem.text);
                } else {
                    // Placeholder text for items without text.
                    strokedTextView.setText("Input Text");
                }
                strokedTextView.setOnClickListener(clickListener);
                decoLayer.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
            } else if (gifDecoItem.type == GifDecoItem.STICKER && gifDecoItem.stickerPath != null) {

                ImageView imageView = new ImageView(decoLayer
                        .getContext());
                view = imageView;
                Bitmap bitmap = ImageUtil.decodeUri(
                        320,
                        196608,
                        Uri.fromFile(new File(gifDecoItem.stickerPath)),
                        context.getContentResolver(), false);
                // A failed decode still adds the empty ImageView, so the item keeps a view and
                // tag.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }

                
                imageView.setTranslationX((gifDecoItem.tx - offsetX)
                        * scale);
                imageView.setTranslationY((gifDecoItem.ty - offsetY)
                        * scale);
                imageView.setScaleX(gifDecoItem.decoScale * scale);
                imageView.setScaleY(gifDecoItem.decoScale * scale);
                imageView.setRotation(gifDecoItem.rotation);
                imageView.setTag(Integer.valueOf(gifDecoItem.id));
                imageView.setOnClickListener(resizeListener);
                decoLayer.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
            }
        }
        return view;
    }

    /**
     * With an active preview filter (current filter not 0) the bitmap goes to the filter, whose
     * callback from initPreviewFilter posts the output to imageView; otherwise it is shown
     * directly.
     */
    private void showBitmap(Bitmap bitmap) {
        if (previewFilter != null && previewFilter.getCurrentFilter() != 0) {
            previewFilter.setBitmap(bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Replaces every child of frame with views for decoItems, so repeated calls never stack old
     * items.
     */
    private static void addDecoItems(final FrameLayout frame, List<GifDecoItem> decoItems, String picFrame, float scale, float offsetX, float offsetY) {
        if (frame != null) {
            Context context = frame.getContext();
            frame.removeAllViews();
            OnClickListener l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards a click on any item to frame itself, with the item id copied into
                    // frame's tag so frame's own click listener can tell which item was hit.
                    int id = (Integer) v.getTag();
                    frame.setTag(Integer.valueOf(id));
                    frame.performClick();
                }
            };

            for (GifDecoItem decoItem : decoItems) {
                createDecoView(frame, decoItem, scale, offsetX, offsetY, l, l);
            }
            if (picFrame != null) {
                // Set as the foreground, the picture frame draws above all deco views; nothing
                // clears an existing foreground when picFrame is null.
                Bitmap bitmap = ImageUtil.decodeUri(320, 196608,
                        Uri.fromFile(new File(picFrame)), context
                                .getContentResolver(), false);
                if (bitmap != null) {
                    BitmapDrawable d = new BitmapDrawable(frame.getResources(), bitmap);
                    frame.setForeground(d);
                }
            }
        }
    }
    
    /**
     * Runs the filter on the filter thread and blocks the caller until a result is in lastBitmap.
     * A non-null bitmap goes to frameFilter, whose callback from initFilter stores the output and
     * notifies; a null bitmap instead clears lastBitmap on the filter thread and notifies
     * directly, so null is returned. Needs filterHandler and frameFilter from initFilter.
     */
    private Bitmap applyFilterSync(final Bitmap bitmap) {
        // The lock is taken before posting, so the callback's notify cannot come before the wait.
        synchronized (lock) {
        filterHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (bitmap != null) {
                    frameFilter.setBitmap(bitmap);
                } else {
                    if (lastBitmap != null && !lastBitmap.isRecycled() && lastBitmap != bitmap) {
                        lastBitmap.recycle();
                    }
                    lastBitmap = bitmap;
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        });
        
            try {
                // wait releases lock so the filter thread's synchronized notify can run; on
                // interrupt the stack trace is printed and whatever lastBitmap holds is returned.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        return lastBitmap;
    }
    
    /**
     * Index is shown 1-based against the full frame count, e.g. "3/10"; a 100 ms delay shows as "
     * 0.10 sec".
     */
    private void showFrameInfo(int frameIndex, int defaultDelay) {
        if (frameCountText != null) {
            frameCountText.setText(frameIndex + 1 + "/" + (getFrameCount()));
        }
        if (durationText != null) {
            durationText.setText(String.format(" %.2f sec", (float) (defaultDelay) / 1000f));
        }
    }

    private void showPanel(boolean scheduleHide) {
        AppLogger.info(TAG, " showPanelCtrl ");
        if (context != null && panelView != null) {
            int currentFrame = getCurrentFrameIndex();
            int delay = gifInfo.mGifFrames.get(currentFrame).getDelayMs(gifInfo.delayFactor);
            showFrameInfo(currentFrame, delay);
            // Slides in only when hidden, so repeated calls just refresh the text.
            if (panelView.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(context,
                        R.anim.slide_in_up);
                panelView.setAnimation(anim);
                panelView.setVisibility(View.VISIBLE);
            }
            if (mainHandler != null) {
                // Drops any pending hidePanelTask so the panel stays up.
                mainHandler.removeCallbacks(hidePanelTask);
            }
        }
    }

    private void hidePanel() {
        AppLogger.info(TAG, " hidePanelCtrl ");
        if (context != null && panelView != null) {
            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.slide_out_down);
            panelView.setAnimation(anim);
            panelView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Counts frames whose bRemoval is not 1; startPlayback needs at least two.
     */
    private int countVisibleFrames() {
        int count = 0;
        for( GifFrame frame : gifInfo.mGifFrames) {
            if (frame.bRemoval != 1) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Clears running under the same monitor as the start path and removes the queued tick, so no
     * further frame is shown.
     */
    private void stopPlaybackState() {
        synchronized (this) {
            running = false;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(playRunnable);
        }
    }
    
    /**
     * Draws the deco items and the picture frame onto a frame bitmap.
     * @param picFrame : path of the picture frame image, or null
     * @param crop : crop the result and fit it to the display size
     **/ 
    public Bitmap composeFrame(Context context, Bitmap bitmap, GifFrame frame, String picFrame, boolean crop) {
        // Decodes the frame if no bitmap was given, filters it when initFilter created
        // frameFilter, draws its deco items and picture frame, and optionally crops and fits to
        // the display size. Returns null for a null frame or context.
        Bitmap result = null;
        if (frame != null && context != null) {
            if (bitmap == null)
                bitmap = decodeFrame(frame, gifInfo.getFrameWidth(), gifInfo.getFrameHeight());
            if (frameFilter != null)
                bitmap = applyFilterSync(bitmap);
            List<GifDecoItem> decoItems = new ArrayList<GifDecoItem>();
            // Items are looked up by id in the frame's order; later views draw on top.
            for (int id : frame.mDecoItemIds) {
                decoItems.add(gifInfo.getGifDecoItem(id));
            }
            // applyDecoItems recycles its input when it draws decorations, so bitmap serves below
            // only as a reference to compare.
            result = applyDecoItems(context, bitmap, decoItems, picFrame);
            if (crop) {
                Bitmap cropped = ImageUtil.cropRoundedWithFill(result, gifInfo.mCropShape, gifInfo.mCropRect, gifInfo.round, cropType, false);
                result = ImageUtil.fitToSize(cropped, 0, gifInfo.getDisplayWidth(), gifInfo.getDisplayHeight(), false, bitmap != cropped);
            }
        }
        return result;
    }

    /**
     * Looks the frame up by its URI in the cache (when one exists) and fits the result to the
     * expected size.
     */
    public Bitmap decodeFrame(GifFrame frame, int expectedWidth, int expectedHeight) {
        Bitmap result = null;
        if (frameCache != null) {
            result = frameCache.getBitmap(frame.mFrameUri);
        }
        return ImageUtil.fitToSize(result, 0, expectedWidth, expectedHeight, false, true);
    }

    /**
     * @param decoLayerEnabled : applyDecoItems decoLayer or not
     **/ 
    public Bitmap showFrame(GifFrame frame, boolean decoLayerEnabled) {
        // Decodes, optionally rebuilds the deco overlay, crops and fits to display size, then
        // shows the result through showBitmap. Returns null and leaves the view unchanged when the
        // frame cannot be decoded.
        Bitmap result = decodeFrame(frame, gifInfo.getFrameWidth(), gifInfo.getFrameHeight());
        if (result == null) return null;
        if (decoLayerEnabled) {
            List<GifDecoItem> decoItems = new ArrayList<GifDecoItem>();
            for (int id : frame.mDecoItemIds) {
                decoItems.add(gifInfo.getGifDecoItem(id));
            }
            float dx = 0f, dy = 0f;
            if (gifInfo.mCropRect != null) {
                // dx and dy are how far the crop center sits from the frame center, so deco items
                // stay on the same spot of the cropped image. Example: frame width 200 and crop
                // left 100, right 200 gives dx (200 + 100 - 200) / 2 = 50.
                dx = (gifInfo.mCropRect.right + gifInfo.mCropRect.left - gifInfo.getFrameWidth()) / 2f;
                dy = (gifInfo.mCropRect.bottom + gifInfo.mCropRect.top - gifInfo.getFrameHeight()) / 2f;
            }
            addDecoItems(frameContainer, decoItems, gifInfo.picFramePath, gifInfo.getDisplayScale(), dx, dy);
        }
        Bitmap result2 = ImageUtil.cropRoundedWithFill(result, gifInfo.mCropShape, gifInfo.mCropRect, gifInfo.round, cropType, false);
        result2 = ImageUtil.fitToSize(result2, 0, gifInfo.getDisplayWidth(), gifInfo.getDisplayHeight(), false, result != result2);
        showBitmap(result2);
        return result2;
    }

    public DiskCachedBitmapLoader getFrameCache() {
        return frameCache;
    }
    
    public boolean hasPreviewFilter() {
        return previewFilter != null;
    }

    /**
     * Moves the preview filter by direction and returns what switchFilter returns, or null when
     * there is no preview filter.
     */
    public String getPreviewText(int direction) {
        if (previewFilter == null)
            return null;
        return previewFilter.switchFilter(direction);
    }

    public void refreshPreview(int width, int height) {
        if (previewFilter != null) {
            previewFilter.resize(width, height);
            View v = previewFilter.getView();
            v.invalidate();
        }
        if (imageView != null) {
            imageView.invalidate();
        }
    }
    
    /**
     * @param decoLayerEnabled : applyDecoItems decoLayer or not
     * @param note : show the control panel with the frame info
     **/ 
    public void seekToFrame(int frameIndex, boolean decoLayerEnabled, boolean note) {
        // Index is wrapped by adding one frame count, so values from -frameCount upward are valid:
        // -1 with 10 frames seeks frame 9.
        int frameCount = getFrameCount();
        if (frameCount == 0)
            return;
        int frameIndex2 = (frameIndex + frameCount) % frameCount;
        GifFrame frame2 = gifInfo.mGifFrames.get(frameIndex2);
        showFrame(frame2, decoLayerEnabled);
        // Written under the monitor shared with getCurrentFrameIndex; a running loop continues
        // from the seeked frame.
        synchronized (this) {
            currentFrame = frameIndex2;
        }
        if (note) {
            showPanel(false);
            int nextDelay = frame2.getDelayMs(gifInfo.delayFactor);
            showFrameInfo(frameIndex2, nextDelay);
        }
    }

    public void initFilter(FrameLayout frameLayout) {
        String filterName = gifInfo.filterName;
        // An empty name or "None" means no filter, and no thread or frameFilter is created.
        if (TextUtils.isEmpty(filterName) || "None".equals(filterName)) {
            return;
        }
        // A previous filter thread is quit before a new one replaces it.
        if (filterThread != null)
            filterThread.quit();
        filterThread = new HandlerThread("filter");
        filterThread.start();
        filterHandler = new Handler(filterThread.getLooper());
        // The first frame seeds the FilterManager.
        Bitmap bitmap = getFrameBitmap(0);
        project.android.imageprocessing.d.a.a_2 filterCallback = new project.android.imageprocessing.d.a.a_2() {

            @Override
            public void a(Bitmap result, int width, int height) {
                // Runs when frameFilter produces output: stores it in lastBitmap, recycling a
                // different previous bitmap, and wakes the waiting applyFilterSync.
                if (lastBitmap != null && !lastBitmap.isRecycled() && lastBitmap != result) {
                    lastBitmap.recycle();
                }
                lastBitmap = result;
                synchronized (lock) {
                    lock.notify();
                }
            }
        };
        // Renders into the given layout when there is one, otherwise through the context.
        if (frameLayout != null)
            frameFilter = new FilterManager(frameLayout, bitmap, filterName, filterCallback);
        else
            frameFilter = new FilterManager(context, bitmap, filterName, filterCallback);
    }
    
    public void initPreviewFilter(FrameLayout frameLayout, Bitmap bitmap) {
        project.android.imageprocessing.d.a.a_2 filterCallback = new project.android.imageprocessing.d.a.a_2() {

            @Override
            public void a(final Bitmap result, int width, int height) {
                if (imageView != null) {
                    // Posting makes setImageBitmap run on the view's UI thread whatever thread the
                    // filter calls back on; null results are ignored.
                    imageView.post(new Runnable() {

                        @Override
                        public void run() {
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    });
                }
            }
        };
        previewFilter = new FilterManager(frameLayout, bitmap, gifInfo.filterName, filterCallback);
    }

    /**
     * @param showPanel : show the control panel or hide it
     **/ 
    public void pausePlayback(boolean showPanel) {
        // Stops like stopPlaybackState, then shows or hides the control panel.
        synchronized (this) {
            running = false;
        }
        if (mainHandler != null)
            mainHandler.removeCallbacks(playRunnable);
        if (showPanel)
            showPanel(false);
        else
            hidePanel();
    }
    
    public int getFrameCount() {
        return gifInfo != null && gifInfo.mGifFrames != null ? gifInfo.mGifFrames.size() : 0;
    }
    
    /**
     * Shares this object's monitor with getCurrentFrameIndex.
     */
    public synchronized void setFrameOffset(int offset) {
        frameOffset = offset;
    }

    public void setCacheEnabled(boolean enabled) {
        frameCache.setCacheEnabled(enabled);
    }

    /**
     * Returns 0 when there are no frames or before the first frame was shown (currentFrame -1).
     */
    public synchronized int getCurrentFrameIndex() {
        return getFrameCount() == 0 ? 0 : currentFrame >= 0 ? currentFrame
                % getFrameCount() : 0;
    }
    
    public Bitmap getFrameBitmap(int frameIndex) {
        int frameCount = getFrameCount();
        if (frameCount == 0)
            return null;
        // Non-negative indexes wrap by modulo; e.g. 12 with 10 frames reads frame 2.
        int frameIndex2 = frameIndex % frameCount;
        GifFrame frame2 = gifInfo.mGifFrames.get(frameIndex2);
        return decodeFrame(frame2, gifInfo.getFrameWidth(), gifInfo.getFrameHeight());
    }
    
    public Bitmap loadFrame(Activity activity, Bitmap bitmap, GifFrame frame, String picFrame, boolean crop) {
        return composeFrame(activity, bitmap, frame, picFrame, crop);
    }

    public void clearCache(boolean cacheReset) {
        release(cacheReset);
    }

    /**
     * Stops playback, releases both filters and quits the filter thread. The cache is left enabled
     * and is cleared only when cacheReset is true.
     */
    public void release(boolean cacheReset) {
        stopPlaybackState();
        if (previewFilter != null)
            previewFilter.release();
        if (frameFilter != null)
            frameFilter.release();
        if (filterThread != null) {
            filterThread.quit();
            filterThread = null;
        }
        if (frameCache != null) {
            setCacheEnabled(true);
            if (cacheReset) {
                frameCache.clearCache();
            }
        }
    }

    public boolean isPlaying() {
        return running;
    }

    /**
     * PlayBack GIF  state change 
     *
     */
    public void startPlayback() {
        // Does nothing if already running, without frames, or with fewer than two frames not
        // marked removed.
        if (running || gifInfo.mGifFrames == null || countVisibleFrames() < 2)
            return;
        
        AppLogger.info(TAG, "  gifplay 2  ");
        
        synchronized (this) {
            running = true;
        }
        
        if (panelView != null)
            hidePanel();
        
        // Starting from now, the first tick sees no lateness.
        nextFrameTime = System.currentTimeMillis();
        if (mainHandler != null) {
            // Snapshot read by every tick until the next start; later changes to the list size are
            // not seen by the modulo in playRunnable.
            frameCount = getFrameCount();
            mainHandler.post(playRunnable);
        }
    }
}
