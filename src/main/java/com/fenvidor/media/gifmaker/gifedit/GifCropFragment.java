/*
 * Lets the user pick a crop region on one frame of the GIF being edited and hands back the chosen
 * rectangle, shape and corner setting through returnResult. onCreateView reads the frame index and
 * starting size from the arguments and the shared GifInfo. onViewCreated then creates the frame
 * loader and calls changeMode, which loads the frame and starts loadBitmapTask on a worker thread.
 * That task shows the bitmap on the main thread, then runs faceDetectTask, which places one region
 * per detected face or a centred default region and posts the result back. The shape, size, aspect
 * and corner controls all feed resetCropView, and applyChanges converts the region to GIF
 * coordinates.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.os.Build;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.BaseFragment;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.view.GifImageView;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.GifFramePlayer;
import com.fenvidor.media.gifmaker.gifedit.tool.crop.CropHelper;
import com.fenvidor.media.gifmaker.gifedit.tool.crop.CropImageView;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;

import java.util.concurrent.CountDownLatch;

public class GifCropFragment extends BaseFragment implements CropImageView.CropActionListener {
    private static final String TAG = GifCropFragment.class.getSimpleName();
    /**
     * Corner setting for the rounded shape. The slider sets it as a percent, updateCropDisplay
     * copies the region's corner radius into it, and applyChanges stores it in gifInfo.round.
     */
    protected int round = 0;
    /**
     * Circle radius in pixels. Zero means none chosen yet, so switching to the circle shape
     * derives one from the crop size.
     */
    protected int radius = 0;
    protected GifImageView previewImage;
    protected GifFramePlayer frameTool;
    protected GifInfo gifInfo;
    /**
     * Shape index shared with the shape spinner: 0 rectangle, 1 rounded rectangle, 2 circle, as
     * resetCropView interprets it.
     */
    protected int shape = 0;
    protected CropImageView cropImageView;
    /**
     * Index into the aspect tables built in initResolutionPanel. 0 is free, where width and height
     * are not tied to each other.
     */
    protected int aspectPos = 0;
    /**
     * Passed to changeMode on start and kept across recreation through onSaveInstanceState and
     * onActivityCreated.
     */
    protected int mode = 1;
    /**
     * Current crop size in bitmap pixels. Most writers round it down to even, and it is shown in
     * the size text.
     */
    protected int cropWidth;
    protected int cropHeight;
    /**
     * True while the resolution panel or a radius or corner bar is open. Back press and the
     * preview button close the panel first when it is set.
     */
    protected boolean panelOpen = false;
    boolean cropFixed;
    boolean hasMultipleFaces;
    int frameIndex = 0;
    /**
     * Fraction of the largest size that fits the chosen aspect, used by the resolution panel to
     * propose a width and height. With 0.5 it proposes half that size.
     */
    float scaleFactor = 0.5f;
    private Spinner shapeSpinner;
    private TextView optionText;
    private TextView extraText;
    /**
     * Cleared after the first detection pass, so later passes do not run the face detector again.
     */
    private boolean detectFaces = true;
    /**
     * Bound to the looper of the thread that creates the fragment, normally the main thread. The
     * worker posts all view updates through it.
     */
    private final Handler handler = new Handler();
    private Bitmap sourceBitmap;
    /**
     * True while the cropped preview image replaces the crop view.
     */
    private boolean previewing = false;
    /**
     * Set once the crop has been adjusted. It decides whether back press asks before leaving.
     */
    private boolean cropChanged = false;
    /**
     * The focused crop region that applyChanges, preview and the size text read from. It stays
     * null until a region exists.
     */
    private CropHelper cropRegion;
    /**
     * Set first in onDestroy. Posted runnables check it before touching views.
     */
    private boolean destroyed = false;
    /**
     * Guards sourceBitmap between the worker's scaled copy and the recycle in onDestroy, so the
     * two cannot run at the same time.
     */
    private final Object bitmapLock = new Object();
    /**
     * Runs on the worker thread started by loadCropBitmap. It snapshots sourceBitmap and lets the
     * main thread install it and centre the view. It then waits on the latch until that step is
     * done, so the image matrix is final, and runs face detection on this same worker thread.
     */
    Runnable loadBitmapTask = new Runnable() {
        public void run() {
            final CountDownLatch latch = new CountDownLatch(1);
            final Bitmap bitmap = sourceBitmap;
            handler.post(new Runnable() {
                public void run() {
                    // The latch is released on destroy as well, otherwise the worker would block
                    // forever in await.
                    if (destroyed) {
                        latch.countDown();
                        return;
                    }
                    // Installs the snapshot only if the field has been replaced since it was
                    // taken, because loadCropBitmap already set the current bitmap.
                    if (bitmap != sourceBitmap) {
                        if (bitmap != null) {
                            cropImageView.setBitmap(bitmap, true);
                            sourceBitmap = bitmap;
                        }
                    }
                    // Centres only an image that is not zoomed, at scale 1.
                    if (cropImageView.getScale() == 1F)
                        cropImageView.center(true, true);
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the worker with an unchecked exception, and face detection
                // does not run.
                throw new RuntimeException(e);
            }
            // Called directly rather than posted, so detection stays off the main thread.
            faceDetectTask.run();
        }
    };
    /**
     * These keys must match the ones read in onCreateView, where a width or height of zero or less
     * means half the display size.
     */
    public static GifCropFragment newInstance(int currentIndex, int width, int height, int aspectPos) {
        final GifCropFragment f = new GifCropFragment();
        Bundle args = new Bundle();
        args.putInt("currIndex", currentIndex);
        args.putInt("width", width);
        args.putInt("height", height);
        args.putInt("aspectPos", aspectPos);
        f.setArguments(args);
        return f;
    }
    /**
     * Shows the bitmap at once and starts the worker. A null bitmap leaves the view as it is and
     * starts nothing.
     */
    private void loadCropBitmap() {
        if (sourceBitmap != null) {
            cropImageView.setBitmap(sourceBitmap, true);
            new Thread(loadBitmapTask).start();
        }
    }
    /**
     * Holds the detection state shared between the worker part and the posted main-thread part: up
     * to three faces, their count, and the view's image matrix captured before detection.
     */
    Runnable faceDetectTask = new Runnable() {
        int faceCount;
        Matrix imageMatrix;
        FaceDetector.Face[] faces = new FaceDetector.Face[3];

        // Chooses the starting rectangle in this order: the current region's bounds, then a
        // cropWidth by cropHeight rectangle centred in the bitmap when GifInfo has no saved crop,
        // otherwise the saved crop. For a 400 by 300 bitmap and a 200 by 150 crop, cx is 100 and
        // cy is 75, giving 100,75 to 300,225.
        private void setupDefaultCrop() {
            CropHelper cropHelper = new CropHelper(cropImageView);
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Rect sourceRect = new Rect(0, 0, width, height);

            RectF cropRect;
            if (cropRegion != null && cropRegion.cropBounds != null) {
                cropRect = cropRegion.cropBounds;
            } else if (gifInfo.mCropRect == null) {
                int cx = (width - cropWidth) / 2;
                int cy = (height - cropHeight) / 2;
                // width - cx keeps the rectangle symmetric. With an odd leftover the extra pixel
                // lands inside the crop: width 401 and crop 200 give cx 100 and a right edge of
                // 301.
                cropRect = new RectF(cx, cy, width - cx, height - cy);
            } else {
                cropRect = gifInfo.mCropRect;
            }

            // Passes whether the shape is a circle and whether a fixed aspect is selected.
            cropHelper.setup(imageMatrix, sourceRect, cropRect, round, shape == 2, aspectPos != 0);
            cropImageView.addCropRegion(cropHelper);

            AppLogger.info(TAG, " makeDefault  setup %d w %d h %d", shape, cropImageView.getWidth
                    (), cropImageView.getHeight());
            AppLogger.info(TAG, " makeDefault  setup %d ir %s cr %s", shape, sourceRect.toString(),
                    cropRect.toString());
        }
        // Builds a square around one face in full-bitmap coordinates. previewScale has already
        // been inverted, so points from the small detector copy are scaled up. With scale 2 and an
        // eye distance of 20, radius is 80, giving a 160-pixel square around the midpoint.
        private void setupFaceCrop(FaceDetector.Face face) {
            PointF mid = new PointF();
            int radius = (int) (face.eyesDistance() * previewScale) * 2;
            face.getMidPoint(mid);
            mid.x *= previewScale;
            mid.y *= previewScale;
            int centerX = (int) mid.x;
            int centerY = (int) mid.y;
            CropHelper cropHelper = new CropHelper(cropImageView);
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Rect sourceRect = new Rect(0, 0, width, height);
            RectF cropRect = new RectF(centerX, centerY, centerX, centerY);
            // A negative inset grows the single point into a square with sides of 2 * radius.
            cropRect.inset(-radius, -radius);
            // Each overshoot shrinks the square on all sides by the overshoot, so it stays square
            // and centred. A centre x of 30 with radius 80 gives left -50, so it shrinks by 50 to
            // span 0 to 60.
            if (cropRect.left < 0) {
                cropRect.inset(-cropRect.left, -cropRect.left);
            }
            if (cropRect.top < 0) {
                cropRect.inset(-cropRect.top, -cropRect.top);
            }
            if (cropRect.right > sourceRect.right) {
                cropRect.inset(cropRect.right - sourceRect.right, cropRect.right - sourceRect
                        .right);
            }
            if (cropRect.bottom > sourceRect.bottom) {
                cropRect.inset(cropRect.bottom - sourceRect.bottom, cropRect.bottom - sourceRect
                        .bottom);
            }
            // The face square becomes the crop size that resetCropView applies later. With several
            // faces, the last one sets it.
            cropWidth = (int)cropRect.width();
            cropHeight = (int)cropRect.height();

            cropHelper.setup(imageMatrix, sourceRect, cropRect, round, shape == 2, aspectPos != 0);
            cropImageView.addCropRegion(cropHelper);
            AppLogger.info(TAG, " handleFace  setup %d ", shape);
        }
        // Makes a copy at most 256 pixels wide for the detector; a 512-wide frame sets
        // previewScale to 0.5. Returns null when the bitmap is missing or recycled, which skips
        // detection. It runs under bitmapLock.
        private Bitmap createScaledBitmap() {
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return null;
            }
            if (sourceBitmap.getWidth() > 256) {
                previewScale = 256F / sourceBitmap.getWidth();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(previewScale, previewScale);
            Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), matrix, true);
            // FaceDetector needs an RGB_565 bitmap
            Bitmap faceBitmap = scaledBitmap.copy(Bitmap.Config.RGB_565, true);
            // Bitmap.createBitmap may return the source itself when nothing changes, so only a
            // distinct intermediate bitmap is recycled.
            if (scaledBitmap != sourceBitmap) {
                scaledBitmap.recycle();
            }
            return faceBitmap;
        }
        public void run() {
            // Captured only now, after loadBitmapTask has waited for the main thread to install
            // and centre the bitmap.
            imageMatrix = cropImageView.getImageMatrix();
            Bitmap faceBitmap;
            synchronized (bitmapLock) {
                faceBitmap = createScaledBitmap();
            }
            // Inverted so that setupFaceCrop maps detector coordinates back to the full bitmap:
            // 0.5 becomes 2.
            previewScale = 1F / previewScale;
            if (faceBitmap != null && detectFaces) {
                // The detector needs an even width, so an odd last column is dropped.
                if ((faceBitmap.getWidth() & 1) != 0 && faceBitmap.getWidth() > 1) {
                    faceBitmap = Bitmap.createBitmap(faceBitmap, 0, 0, faceBitmap.getWidth() - 1, faceBitmap.getHeight());
                }
                FaceDetector detector = new FaceDetector(faceBitmap.getWidth(), faceBitmap
                        .getHeight(), faces.length);
                // Fills faces from index 0 and returns how many it found, at most faces.length.
                faceCount = detector.findFaces(faceBitmap, faces);
            }
            detectFaces = false;
            if (faceBitmap != null && faceBitmap != sourceBitmap) {
                faceBitmap.recycle();
            }
            // All region and view changes happen back on the main thread.
            handler.post(new Runnable() {
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    hasMultipleFaces = faceCount > 1;
                    // Each detected face adds its own region. Without faces, the default rectangle
                    // is used.
                    if (faceCount > 0) {
                        for (int i = 0; i < faceCount; i++) {
                            setupFaceCrop(faces[i]);
                        }
                    } else {
                        setupDefaultCrop();
                    }
                    cropImageView.invalidate();
                    // The first region added gets focus and becomes the one that is previewed and
                    // applied.
                    if (cropImageView.cropRegions.size() > 0) {
                        cropRegion = cropImageView.cropRegions.get(0);
                        cropRegion.setFocused(true);
                        if (mode == 1) {
                        }
                    }
                    // updateCropDisplay marks the crop as changed. The flag is saved and restored
                    // so that automatic placement alone does not trigger the apply prompt on back
                    // press.
                    boolean changed = cropChanged;
                    updateCropDisplay();
                    // Reapplies the size just read back from the region, together with the shape's
                    // corner setting.
                    resetCropView();
                    cropChanged = changed;
                }
            });
        }
    };
    /**
     * Shared by createScaledBitmap and setupFaceCrop: it holds the down-scale factor while the
     * copy is made, then its inverse.
     */
    float previewScale = 1F;
    long timestamp = -1L;

    /**
     * Pushes the current shape, size and corner setting into the focused region. A circle uses a
     * square of twice the radius with no corners and always keeps its aspect. Rounded uses round
     * as the corner value, and rectangle uses zero. Does nothing before a region exists.
     */
    private void resetCropView() {
        AppLogger.info(TAG, " resetCropView setup  mCropRegion = " + cropRegion);
        if (cropRegion != null) {
            cropRegion.setCircle(shape == 2);
            if (shape == 2) {
                cropRegion.setCropSize(radius * 2, radius * 2, 0, true, true);
            } else if (shape == 1) {
                cropRegion.setCropSize(cropWidth, cropHeight, round, false, aspectPos != 0);
            } else {
                cropRegion.setCropSize(cropWidth, cropHeight, 0f, false, aspectPos != 0);
            }
            cropImageView.invalidate();
        }
    }

    /**
     * Loads the frame at frameIndex through frameTool and switches the screen to crop editing:
     * frames bar hidden, crop view shown, preview hidden. Existing regions are cleared only when a
     * bitmap was already loaded, so detection builds fresh regions for the new frame. It needs
     * frameTool, so it runs after onViewCreated creates it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void changeMode(int newMode, int width, int height) {

        mode = newMode;
        cropWidth = width;
        cropHeight = height;
        new ColorDrawable(Color.parseColor("#aa0099cc"));
        ViewGroup header = (ViewGroup) rootView.findViewById(R.id.bar_header);
        ViewGroup bottoms = (ViewGroup) rootView.findViewById(R.id.bar_frames);
        header.setBackgroundColor(Color.TRANSPARENT);
        bottoms.setBackgroundColor(Color.TRANSPARENT);
        bottoms.setVisibility(View.GONE);
        if (sourceBitmap != null) {
            cropImageView.cropRegions.clear();
        }
        sourceBitmap = frameTool.loadFrame(getActivity(), null, gifInfo.mGifFrames
                .get(frameIndex), gifInfo.picFramePath, false);
        header.setVisibility(View.VISIBLE);
        cropImageView.setVisibility(View.VISIBLE);
        previewImage.invalidate();
        previewImage.setVisibility(View.GONE);
        AppLogger.info(TAG, " changeMode setup mShape = %d ", shape);
        loadCropBitmap();
    }

    /**
     * Called by the crop view when a region is touched. Later apply and preview steps act on this
     * region.
     */
    @Override
    public void onCropRegionSelected(CropHelper region) {
        cropRegion = region;
    }

    protected void updateSizeText(boolean first) {
        optionText.setText(cropWidth + " x " + cropHeight + " px");
    }

    /**
     * Apply runs applyChanges. No returns an empty result, which discards the crop.
     */
    @Override
    public void showApplyDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_apply)
                .setPositiveButton(R.string.apply,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                applyChanges();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                returnResult(null, null);
                            }
                        }).show();
    }

    /**
     * Closes the innermost state first. Preview is closed by clicking its own toggle, so the same
     * restore code runs, then the resolution panel is closed. Otherwise it leaves, asking first
     * only when the crop changed. It always reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {

        if (previewing) {
            View btn = rootView.findViewById(R.id.text_preview_calcel);
            btn.performClick();
        } else if (panelOpen) {
            hideResolutionPanel();
        } else {
            if (cropChanged) {
                showApplyDialog();
            } else {
                returnResult(null, null);
            }
        }
        return true;
    }

    /**
     * Records the old crop centre before overwriting the GifInfo rectangle. The region is in
     * preview-bitmap pixels, so coordinates are divided by rescaleFactor and width and height are
     * rounded down to even. With factor 0.5, a region at 50,40 that is 101 by 75 gives x 100, y
     * 80, w 202, h 150.
     */
    @Override
    public void applyChanges() {
        float cx;
        float cy;

        if (gifInfo.mCropRect != null) {
            // (left + right) / 2 is float arithmetic on RectF, so Math.round gives the nearest
            // whole-pixel centre.
            cx = Math.round((gifInfo.mCropRect.left + gifInfo.mCropRect.right) / 2);
            cy = Math.round((gifInfo.mCropRect.top + gifInfo.mCropRect.bottom) / 2);
            AppLogger.info(TAG, "crop old %f   %f  %s ", cx, cy, gifInfo.mCropRect
                    .toShortString());
        } else {
            cx = gifInfo.getDisplayWidth() / 2f;
            cy = gifInfo.getDisplayHeight() / 2f;
            AppLogger.info(TAG, "crop center %f   %f ", cx, cy);
        }
        // Without a region, GifInfo keeps its previous crop, but the result bundle is still sent.
        if (cropRegion != null) {
            Rect rect = cropRegion.getCropRect();
            float factor = gifInfo.rescaleFactor;
            int x = (int) (rect.left / factor);
            int y = (int) (rect.top / factor);
            int w = (int) ((rect.right - rect.left) / factor);
            int h = (int) ((rect.bottom - rect.top) / factor);
            w = (w / 2) * 2;
            h = (h / 2) * 2;
            gifInfo.mCropRect = new RectF(x, y, x + w, y + h);
            gifInfo.mCropShape = shape;
            gifInfo.round = round;
        }
        Bundle result = new Bundle();
        result.putInt("aspectPos", aspectPos);
        result.putFloat("oldCx", cx);
        result.putFloat("oldCy", cy);
        result.putInt("mCropShape", shape);
        result.putInt("round", round);
        frameTool.clearCache(true);
        returnResult("crop", result);
    }

    @Override
    public void setFaceDetected(boolean multi) {
        hasMultipleFaces = multi;
    }

    /**
     * Wires the shape controls, the size and radius panels, the preview toggle and reset. It needs
     * rootView and gifInfo, so onCreateView calls it after inflating.
     */
    public void initViews() {
        shapeSpinner = (Spinner) rootView.findViewById(R.id.spinner_shape);
        optionText = (TextView) rootView.findViewById(R.id.text_option);
        extraText = (TextView) rootView.findViewById(R.id.text_extra);
        final ViewGroup radiusPan = (ViewGroup) rootView.findViewById(R.id.bar_radius);
        final ViewGroup roundPan = (ViewGroup) rootView.findViewById(R.id.bar_round);
        final EditText radiusEdit = (EditText) rootView.findViewById(R.id.edit_radius);
        final SeekBar ctl = (SeekBar) rootView.findViewById(R.id.seek_round);
        // The listener returns early for this selection, because shape already equals the
        // position.
        shapeSpinner.setSelection(shape);
        shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change acts, so reselecting the current shape does nothing.
                if (shape != position) {
                    hideResolutionPanel();
                    shape = position;
                    if (shape == 2) {
                        optionText.setVisibility(View.GONE);
                        extraText.setVisibility(View.VISIBLE);
                        round = 0;
                        if (radius == 0) {
                            // The default radius is half the shorter crop side: 300 by 200 gives
                            // 100.
                            radius = cropWidth < cropHeight ? cropWidth / 2 : cropHeight / 2;
                        }
                        extraText.setText(" r = " + radius + " px");
                    } else if (shape == 1) {
                        optionText.setVisibility(View.VISIBLE);
                        extraText.setVisibility(View.VISIBLE);
                        if (round == 0) {
                            // The rounded shape starts at 30 percent unless a corner value is
                            // already kept.
                            round = 30;
                        }
                        optionText.setText(cropWidth + " x " + cropHeight + " px");
                        extraText.setText(" r = " + round + " %");
                    } else {
                        optionText.setVisibility(View.VISIBLE);
                        extraText.setVisibility(View.GONE);
                        // A rectangle drops any corner value.
                        round = 0;
                        optionText.setText(cropWidth + " x " + cropHeight + " px");
                    }
                    resetCropView();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        shapeSpinner.postDelayed(new Runnable() {
            public void run() {
            }
        }, 100L);
        // The shortcut buttons select a shape through the spinner, so its listener does the
        // switching.
        TextView btn = (TextView) rootView.findViewById(R.id.text_rect);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shapeSpinner.setSelection(0, true);
            }
        });
        btn = (TextView) rootView.findViewById(R.id.text_round);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shapeSpinner.setSelection(1, true);
            }
        });
        btn = (TextView) rootView.findViewById(R.id.text_circle);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shapeSpinner.setSelection(2, true);
            }
        });
        // Tapping the size text toggles the resolution panel. The shape spinner stays disabled
        // while the panel is open.
        optionText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!panelOpen) {
                    shapeSpinner.setEnabled(false);
                    panelOpen = true;
                    ViewGroup pan = (ViewGroup) rootView.findViewById(R.id.panel_resolution);
                    pan.bringToFront();
                    pan.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim
                            .fade_in));
                    pan.setVisibility(View.VISIBLE);
                    initResolutionPanel();
                } else {
                    hideResolutionPanel();
                }
            }
        });
        // Opens the radius editor for a circle or the corner slider for a rounded shape; for a
        // rectangle it only sets panelOpen. Tapping again closes whatever is open.
        extraText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!panelOpen) {
                    shapeSpinner.setEnabled(false);
                    panelOpen = true;
                    if (shape == 2) {
                        radiusPan.setVisibility(View.VISIBLE);
                        roundPan.setVisibility(View.GONE);
                        // The radius is recomputed from the current crop size each time this
                        // opens, replacing any earlier typed value.
                        radius = cropWidth < cropHeight ? cropWidth / 2 : cropHeight / 2;
                        radiusEdit.setText(String.valueOf(radius));
                    } else if (shape == 1) {
                        radiusPan.setVisibility(View.GONE);
                        roundPan.setVisibility(View.VISIBLE);
                        ctl.setProgress(round);
                    }
                } else {
                    hideResolutionPanel();
                }
            }
        });
        radiusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        TextView radiusButton = (TextView) rootView.findViewById(R.id.text_apply_radius);
        radiusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // A non-numeric entry throws and is ignored, leaving the bar open and nothing
                    // changed.
                    radius = Integer.parseInt(radiusEdit.getText().toString());
                    if (shape == 1) {
                        cropHeight = cropWidth = radius;
                    }
                    resetCropView();
                    extraText.setText(" r = " + radius + " px");
                    hideResolutionPanel();
                } catch (Exception e) {

                }
            }
        });
        radiusButton = (TextView) rootView.findViewById(R.id.text_cancel_radius);
        radiusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    resetCropView();
                    extraText.setText(" r = " + radius + " px");
                    hideResolutionPanel();
                } catch (Exception e) {

                }
            }
        });
        radiusButton = (TextView) rootView.findViewById(R.id.text_close_round);
        radiusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    hideResolutionPanel();
                } catch (Exception e) {

                }
            }
        });
        ctl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            public void onStartTrackingTouch(SeekBar arg0) {

            }

            // Each slider step updates round and reshapes the region live. Closing the bar keeps
            // the value.
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                round = progress;
                extraText.setText(" r = " + round + " %");
                resetCropView();
            }
        });
        final TextView previewButton = (TextView) rootView.findViewById(R.id.text_preview_calcel);
        previewButton.setOnClickListener(new View.OnClickListener() {
            // Toggles preview. It builds a cropped image of the current frame with ImageUtil and
            // shows it in place of the crop view, or restores the crop view and region. While a
            // panel is open, the tap only closes the panel.
            public void onClick(View v) {
                if (!panelOpen) {
                    if (!previewing) {
                        shapeSpinner.setEnabled(false);
                        optionText.setEnabled(false);
                        extraText.setEnabled(false);
                        Bitmap bitmap = frameTool.loadFrame(getActivity(), null, gifInfo.mGifFrames
                                .get(frameIndex), gifInfo.picFramePath, true);
                        if (cropRegion != null) {
                            RectF viewRect = new RectF(cropRegion.getCropRect());
                            AppLogger.info(TAG, "  round  preview  " + round);
                            bitmap = ImageUtil.cropRoundedWithFill(bitmap, shape, viewRect,
                                    round, 0, true);
                            cropRegion.setHidden(true);
                            cropRegion.refresh();
                        }
                        previewImage.setImageBitmap(bitmap);
                        cropImageView.setVisibility(View.INVISIBLE);
                        previewImage.setVisibility(View.VISIBLE);
                        previewButton.setText(getString(R.string.preview) + " : " + getString(R.string.cancel));
                    } else {
                        shapeSpinner.setEnabled(true);
                        optionText.setEnabled(true);
                        extraText.setEnabled(true);
                        frameTool.loadFrame(getActivity(), null, gifInfo.mGifFrames
                                .get(frameIndex), gifInfo.picFramePath, true);
                        previewImage.setVisibility(View.GONE);
                        cropImageView.setVisibility(View.VISIBLE);
                        if (cropRegion != null) {
                            cropRegion.setHidden(false);
                            cropRegion.refresh();
                        }
                        previewButton.setText(R.string.preview);
                    }
                    previewing = !previewing;
                } else {
                    hideResolutionPanel();
                }
            }
        });
        final TextView rstBtn = (TextView) rootView.findViewById(R.id.text_reset);
        // Reset is offered only when there is a saved crop rectangle or a non-rectangle shape.
        if (gifInfo.mCropShape == 0 && gifInfo.mCropRect == null) {
            rstBtn.setEnabled(false);
        }
        rstBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the saved crop in GifInfo and the local state, then returns a crop result
                // with the old centre and free aspect. The old centre is read before the rectangle
                // is cleared.
                hideResolutionPanel();
                try {
                    float cx;
                    float cy;
                    if (gifInfo.mCropRect != null) {
                        cx = Math.round((gifInfo.mCropRect.left + gifInfo.mCropRect.right) / 2);
                        cy = Math.round((gifInfo.mCropRect.top + gifInfo.mCropRect.bottom) / 2);
                        AppLogger.info(TAG, "crop old %f   %f  %s ", cx, cy, gifInfo.mCropRect
                                .toShortString());
                    } else {
                        cx = gifInfo.getDisplayWidth() / 2f;
                        cy = gifInfo.getDisplayHeight() / 2f;
                        AppLogger.info(TAG, "crop center %f   %f ", cx, cy);
                    }
                    gifInfo.mCropShape = 0;
                    gifInfo.round = 0;
                    gifInfo.mCropRect = null;
                    cropWidth = gifInfo.getDisplayWidth() / 2;
                    cropHeight = gifInfo.getDisplayHeight() / 2;
                    radius = 0;
                    round = 0;
                    shape = 0;

                    Bundle result = new Bundle();
                    result.putInt("aspectPos", 0);
                    result.putFloat("oldCx", cx);
                    result.putFloat("oldCy", cy);
                    returnResult("crop", result);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Fills the width and height panel from the current crop and wires the aspect, scale, shortcut
     * and edit controls. Values at opening are captured in finals so that cancel can restore the
     * aspect and scale. Each call sets new listeners, replacing the earlier ones.
     */
    protected void initResolutionPanel() {
        final EditText widthEdit = (EditText) rootView.findViewById(R.id.edit_width);
        final EditText heightEdit = (EditText) rootView.findViewById(R.id.edit_height);
        final SeekBar bar = (SeekBar) rootView.findViewById(R.id.seek_scale);
        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_aspect);
        final int width = cropWidth;
        final int height = cropHeight;
        final int aspect = aspectPos;
        final float scale = scaleFactor;
        widthEdit.setText(String.valueOf(width));
        heightEdit.setText(String.valueOf(height));
        bar.setProgress((int) (bar.getMax() * scale));

        // Parallel aspect tables. Index 0 is free, with a placeholder width, and index 1 uses the
        // frame's own size. The others are fixed ratios, and the spinner labels are built from
        // them.
        final int[] aspectWidth = new int[]{-1, gifInfo.getFrameWidth(), 16, 4, 3, 1, 2, 3, 9};
        final int[] aspectHeight = new int[]{1, gifInfo.getFrameHeight(), 9, 3, 2, 1, 3, 4, 16};
        String[] items = new String[aspectWidth.length];
        items[0] = "free";
        items[1] = "org";
        for (int i = 2; i < items.length; i++) {
            items[i] = " " + aspectWidth[i] + " : " + aspectHeight[i];
        }
        ArrayAdapter<String> aspectAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, items);
        aspectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aspectAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // For an aspect, mw is the width that fits the full display height and mh is the
            // height that fits the full width. The side that fits is scaled by scaleFactor and
            // rounded down to even. For a 400 by 300 display at 16:9 and 0.5, mw is 533, which is
            // over 400, and mh is 225, so the proposal is 200 by 112.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                aspectPos = position;
                // Free leaves the fields as they are.
                if (position == 0) {
                    return;
                }
                int w = gifInfo.getDisplayWidth();
                int h = gifInfo.getDisplayHeight();
                float mw = aspectWidth[position] * h / aspectHeight[position];
                float mh = aspectHeight[position] * w / aspectWidth[position];
                if (mw > w && mh > h) {
                    Toast.makeText(getActivity(), "You cannot apply this aspect!", Toast
                            .LENGTH_SHORT).show();
                } else {
                    int newW;
                    int newH;
                    if (mw > w) {
                        newW = (int) (w * scaleFactor);
                        newH = (int) (scaleFactor * mh);
                    } else {
                        newW = (int) (scaleFactor * mw);
                        newH = (int) (h * scaleFactor);
                    }
                    newW = (newW / 2) * 2;
                    newH = (newH / 2) * 2;
                    widthEdit.setText(String.valueOf(newW));
                    heightEdit.setText(String.valueOf(newH));
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Posted so the selection applies after the adapter is attached, which restores the
        // previous aspect.
        spinner.post(new Runnable() {
            public void run() {
                spinner.setSelection(aspectPos);
            }
        });
        final TextView btnOne = (TextView) rootView.findViewById(R.id.text_one);
        btnOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Each shortcut switches between two spinner positions, and its label names
                    // what the next tap selects. Here it is 1:1 at index 5 and free at index 0.
                    if ("1:1".equals(btnOne.getText())) {
                        spinner.setSelection(5);
                        btnOne.setText("free");
                    } else {
                        spinner.setSelection(0);
                        btnOne.setText("1:1");
                    }
                } catch (Exception e) {
                }
            }
        });
        final TextView btn_4_3 = (TextView) rootView.findViewById(R.id.text_4_3);
        btn_4_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // 4:3 is index 3 and 3:4 is index 7.
                    if ("4:3".equals(btn_4_3.getText())) {
                        spinner.setSelection(3);
                        btn_4_3.setText("3:4");
                    } else {
                        spinner.setSelection(7);
                        btn_4_3.setText("4:3");
                    }
                } catch (Exception e) {
                }
            }
        });
        final TextView btn_16_9 = (TextView) rootView.findViewById(R.id.text_16_9);
        btn_16_9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // 16:9 is index 2 and 9:16 is index 8.
                    if ("16:9".equals(btn_16_9.getText())) {
                        spinner.setSelection(2);
                        btn_16_9.setText("9:16");
                    } else {
                        spinner.setSelection(8);
                        btn_16_9.setText("16:9");
                    }
                } catch (Exception e) {
                }
            }
        });

        // Remembers the text when focus arrives. On leaving, it restores that text if the field is
        // empty; otherwise it rounds the width down to even and, with an aspect set, derives an
        // even height. 200 at 4:3 gives 150.
        widthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            String lastText = "";

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastText = widthEdit.getText().toString();
                } else {
                    String newText = widthEdit.getText().toString();
                    if (newText == null || "".equals(newText)) {
                        widthEdit.setText(lastText);
                        return;
                    }
                    int w1;
                    try {
                        w1 = Integer.parseInt(newText);
                        w1 = (w1 / 2) * 2;
                    } catch (Exception e) {
                        // A non-numeric entry falls back to the text from when focus arrived.
                        w1 = Integer.parseInt(lastText);
                    }
                    if (aspectPos != 0) {
                        int h1 = w1 * aspectHeight[aspectPos] / aspectWidth[aspectPos];
                        h1 = (h1 / 2) * 2;
                        heightEdit.setText(String.valueOf(h1), TextView.BufferType.NORMAL);
                    }
                }
            }
        });

        // Mirror of the width handler that derives width from height: 150 at 4:3 gives 200.
        heightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            String lastText = "";

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastText = heightEdit.getText().toString();
                } else {
                    String newText = heightEdit.getText().toString();
                    if (newText == null || "".equals(newText)) {
                        heightEdit.setText(lastText);
                    }
                    int h1;
                    try {
                        h1 = Integer.parseInt(newText);
                        h1 = (h1 / 2) * 2;
                    } catch (Exception e) {
                        h1 = Integer.parseInt(lastText);
                    }
                    if (aspectPos != 0) {
                        int w1 = h1 * aspectWidth[aspectPos] / aspectHeight[aspectPos];
                        w1 = (w1 / 2) * 2;
                        widthEdit.setText(String.valueOf(w1));
                    }
                }
            }
        });

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            public void onStartTrackingTouch(SeekBar arg0) {

            }

            // Only user drags act, so setProgress calls from the presets or cancel do not
            // recompute. Uses the same fit rule as the aspect spinner with the ratio as a float;
            // free uses the full display size.
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                if (fromUser) {
                    scaleFactor = ((float) progress) / bar.getMax();
                    int newW;
                    int newH;
                    int w = gifInfo.getDisplayWidth();
                    int h = gifInfo.getDisplayHeight();
                    float mw, mh;
                    if (aspectPos == 0) {
                        mw = w;
                        mh = h;
                    } else {
                        float px = (float) aspectWidth[aspectPos] / aspectHeight[aspectPos];
                        mw = h * px;
                        mh = w / px;
                    }

                    if (mw > w && mh > h) {
                        Toast.makeText(getActivity(), "You cannot apply this aspect!", Toast
                                .LENGTH_SHORT).show();
                    } else {

                        if (mw > w) {
                            newW = (int) (w * scaleFactor);
                            newH = (int) (mh * scaleFactor);
                        } else {
                            newW = (int) (scaleFactor * mw);
                            newH = (int) (h * scaleFactor);
                        }
                        newW = (newW / 2) * 2;
                        newH = (newH / 2) * 2;
                        widthEdit.setText(String.valueOf(newW));
                        heightEdit.setText(String.valueOf(newH));
                    }
                }
            }

        });
        // Preset fractions that match their labels by index. The first cell is blank and maps to
        // zero.
        String[] levels = new String[]{"", "1/5", "1/3", "1/2", "2/3", "3/4", "1/1"};
        final float[] factors = new float[]{0f, 0.2f, 2f / 6f, 0.5f, 4f / 6f, 0.75f, 1f};
        final GridView view = (GridView) rootView.findViewById(R.id.grid_scale);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout
                .item_scale_text, levels);
        view.setNumColumns(7);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Picking a preset sets scaleFactor, moves the slider to match and proposes a size by
            // the same fit rule. The slider move does not recompute, because it is not from the
            // user.
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                    int newW, newH, w1, h1;
                    view.setSelection(position);
                    scaleFactor = factors[position];
                    bar.setProgress((int) (scaleFactor * bar.getMax()));
                    w1 = gifInfo.getDisplayWidth();
                    h1 = gifInfo.getDisplayHeight();

                    float mw, mh;
                    if (aspectPos == 0) {
                        mw = w1;
                        mh = h1;
                    } else {
                        float px = (float) aspectWidth[aspectPos] / aspectHeight[aspectPos];
                        mw = aspectWidth[aspectPos] * h1 / aspectHeight[aspectPos];
                        mh = aspectHeight[aspectPos] * w1 / aspectWidth[aspectPos];
                    }
                    if (mw > w1 && mh > h1) {
                        Toast.makeText(getActivity(), R.string.WARNING_INVALID, Toast
                                .LENGTH_SHORT).show();
                    } else {
                        if (mw > w1) {
                            newW = (int) (w1 * scaleFactor);
                            newH = (int) (mh * scaleFactor);
                        } else {
                            newW = (int) (scaleFactor * mw);
                            newH = (int) (h1 * scaleFactor);
                        }
                        newW = (newW / 2) * 2;
                        newH = (newH / 2) * 2;
                        widthEdit.setText(String.valueOf(newW));
                        heightEdit.setText(String.valueOf(newH));
                    }
                } catch (Exception e) {
                }
            }
        });
        view.post(new Runnable() {
            public void run() {
            }
        });

        final TextView applyButton = (TextView) rootView.findViewById(R.id.text_resolution_apply);
        // The panel closes before parsing, so invalid input just closes it with nothing changed.
        // Both sizes are rounded down to even, only positive values replace the crop size, and
        // then the region is resized.
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideResolutionPanel();
                try {
                    int w1, h1;
                    EditText wetv = (EditText) rootView.findViewById(R.id.edit_width);
                    EditText hetv = (EditText) rootView.findViewById(R.id.edit_height);
                    w1 = Integer.parseInt(wetv.getText().toString());
                    h1 = Integer.parseInt(hetv.getText().toString());
                    // Set only after both fields have parsed.
                    cropChanged = true;
                    w1 = (w1 / 2) * 2;
                    h1 = (h1 / 2) * 2;
                    if (w1 > 0) {
                        cropWidth = w1;
                    }
                    if (h1 > 0) {
                        cropHeight = h1;
                    }
                    optionText.setText(cropWidth + " x " + cropHeight + "px");
                    resetCropView();
                } catch (Exception e) {
                }
            }
        });
        final TextView cancelButton = (TextView) rootView.findViewById(R.id.text_resolution_cancel);
        // Restores the aspect and scale captured when the panel opened. The fields and slider are
        // set to the full display size.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    int w1 = gifInfo.getDisplayWidth();
                    int h1 = gifInfo.getDisplayHeight();
                    aspectPos = aspect;
                    spinner.setSelection(aspectPos);
                    scaleFactor = scale;
                    bar.setProgress(bar.getMax());
                    widthEdit.setText(String.valueOf(w1));
                    heightEdit.setText(String.valueOf(h1));
                    hideResolutionPanel();
                } catch (Exception e) {
                }
            }
        });
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Closes every panel and bar this screen opens and re-enables the shape spinner. Calling it
     * when nothing is open changes nothing visible.
     */
    protected void hideResolutionPanel() {
        if (isLandscape()) {
        }
        shapeSpinner.setEnabled(true);
        panelOpen = false;
        ViewGroup rPanel = (ViewGroup) rootView.findViewById(R.id.panel_resolution);
        ViewGroup radPanel = (ViewGroup) rootView.findViewById(R.id.bar_radius);
        ViewGroup roundPanel = (ViewGroup) rootView.findViewById(R.id.bar_round);
        rPanel.setVisibility(View.GONE);
        radPanel.setVisibility(View.GONE);
        roundPanel.setVisibility(View.GONE);
    }

    @Override
    public boolean isCropFixed() {
        return cropFixed;
    }

    @Override
    public boolean hasMultipleFaces() {
        return hasMultipleFaces;
    }

    /**
     * Reads the region back after it is dragged and marks the crop changed. A circle keeps only
     * its radius, half the region width. Other shapes take the width and height rounded down to
     * even, so 301 by 200 becomes 300 by 200, and take the region's corner radius as round.
     */
    @Override
    public void updateCropDisplay() {
        if (cropRegion != null) {
            cropChanged = true;
            Rect rect = cropRegion.getCropRect();
            if (shape == 2) {
                radius = rect.width() / 2;
                extraText.setText(" r = " + radius + " px");
            } else {
                cropWidth = rect.width();
                cropHeight = rect.height();
                cropWidth = (cropWidth / 2) * 2;
                cropHeight = (cropHeight / 2) * 2;
                optionText.setText(cropWidth + " x " + cropHeight + " px");
                round = (int) cropRegion.cornerRadius;
                extraText.setText(round + " px");
            }
        }
    }

    /**
     * Restores the mode saved by onSaveInstanceState.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.info(TAG, " onActivityCreated %s ", savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info(TAG, " onCreate %s ", savedInstanceState);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        setRetainInstance(false);
    }

    /**
     * Reads state in priority order. The arguments give the frame index, size and aspect, then a
     * saved crop in GifInfo overrides the size, and gifInfo.round becomes the radius or the corner
     * value depending on the shape. Without GifInfo it returns an empty result and no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        AppLogger.info(TAG, " onCreateView %s ", savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        gifInfo = ((GifEditActivity) getActivity()).getGifInfo();
        if (gifInfo == null) {
            Toast.makeText(getActivity(), R.string.WARNING_INVALID, Toast.LENGTH_LONG).show();
            returnResult(null, null);
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            frameIndex = bundle.getInt("currIndex", 0);
            int w = bundle.getInt("width", -1);
            // A missing or non-positive width falls back to half the display width; height does
            // the same below.
            if (w > 0) {
                cropWidth = w;
            } else {
                cropWidth = gifInfo.getDisplayWidth() / 2;
            }
            int h = bundle.getInt("height", -1);
            if (h > 0) {
                cropHeight = h;
            } else {
                cropHeight = gifInfo.getDisplayHeight() / 2;
            }
            aspectPos = bundle.getInt("aspectPos", 0);
        }
        shape = gifInfo.mCropShape;
        if (gifInfo.mCropRect != null) {
            cropHeight = (int) gifInfo.mCropRect.height();
            cropWidth = (int) gifInfo.mCropRect.width();
            if (shape == 2) {
                radius = gifInfo.round;
            } else if (shape == 1) {
                round = gifInfo.round;
            }
        }
        rootView = inflater.inflate(R.layout.frag_gif_crop, null);
        rootView.setBackgroundColor(Color.DKGRAY);
        cropImageView = (CropImageView) rootView.findViewById(R.id.crop_image);
        // Region selection and drag callbacks come back to this fragment.
        cropImageView.setCropActionListener(this);

        previewImage = (GifImageView) rootView.findViewById(R.id.preview);
        initViews();
        AppLogger.info(TAG, "test end %d ", shape);
        return rootView;
    }

    /**
     * destroyed is set before the recycle, so queued main-thread runnables stop. The recycle holds
     * bitmapLock, so it waits for any scaled copy in progress.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        synchronized (bitmapLock) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
        }
        if (frameTool != null) {
            frameTool.clearCache(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * frameTool must exist before changeMode, which loads the frame through it and starts the
     * background load and detection.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppLogger.info(TAG, " onViewCreated %s ", savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.crop_gif);
        frameTool = new GifFramePlayer(getActivity(), gifInfo);
        if (!"None".equals(gifInfo.filterName)) {
            FrameLayout frm = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        }
        changeMode(mode, cropWidth, cropHeight);
        updateSizeText(true);
    }
}
