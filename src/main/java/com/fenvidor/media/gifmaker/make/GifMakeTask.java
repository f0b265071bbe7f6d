/*
 * Builds an animated GIF in the background from settings that a GifInfo reads out of the caller's
 * Bundle, then adds the finished file to the media store. doInBackground runs makeGif. For most
 * media types, makeGif encodes the edited frame list through GifFramePlayer. For media type 3, it
 * instead composites one or more animated stickers, decoded by decodeGif, over a still source
 * image. Every path writes through a GifEncoder from createEncoder and finishes it in a finally
 * block. Progress is stored in fields and pushed to the MakeTaskListener by updateProgress on the
 * worker thread. onPostExecute deletes the output or registers it, and onCancelled raises the
 * aborted flag that the frame loops check between frames.
 */
package com.fenvidor.media.gifmaker.make;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.FilterManager;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.GifFramePlayer;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;
import com.fenvidor.media.gifmaker.make.encoder.GifEncoder;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.GifTempUtil;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The Object result is the shared gifInfo on success and null on failure or abort.
 */
public class GifMakeTask extends AsyncTask<Void, Integer, Object> {
	private static final String TAG = GifMakeTask.class.getSimpleName();
	/**
	 * Carries every make setting read from the extras and also receives the outputs gifPath,
	 * resultUri and videoPath, which the getters below read.
	 */
	private GifInfo gifInfo = new GifInfo();
	private Context context;
	/**
	 * Set only when makeGif throws inside runInBackground. The listener can still get null here
	 * when failure came from a null result or a failed media-store insert.
	 */
	private Throwable error = null;
	private boolean cancelled = false;
	/**
	 * Last percent passed to updateProgress; the frame paths compute it as (frames or ms done) *
	 * 100 / total.
	 */
	private int progress;
	/**
	 * Estimated milliseconds left; 0 at start and -1 right after the first deco frame, before a
	 * timing sample exists.
	 */
	private long remainingTime;
	private MakeTaskListener listener;


	private HandlerThread handlerThread = null;
	private Handler handler = null;
	private final Object lock = new Object();
	private Bitmap bitmap = null;

	/**
	 * Kept as passed in; getWorkPath reads "workPath" from here rather than from gifInfo.
	 */
	private Bundle extras;

	private String sourcePath;

	private FilterManager frameSource;

	/**
	 * Composes each edited frame in makeGif; it is released in both onPostExecute and onCancelled.
	 */
	private GifFramePlayer frameRenderer;

	/**
	 * The filter gets the layout_grid view only when the context is an Activity; any other context
	 * passes null to initFilter.
	 */
	public GifMakeTask(Context context, String inputFile, Bundle extras, MakeTaskListener listener) {
		this.context = context;
		this.sourcePath = inputFile;
		this.listener = listener;
		this.extras = extras;
		gifInfo = new GifInfo();
		gifInfo.putExtra(extras);
		frameRenderer = new GifFramePlayer(context, gifInfo);
		FrameLayout layoutGrid = null;
		if(context instanceof Activity) {
			layoutGrid = (FrameLayout) ((Activity) context).findViewById(R.id.layout_grid);
		}
		frameRenderer.initFilter(layoutGrid);
	}

	/**
	 * Checked between frames by all three make paths; once true they return null, and the encoder
	 * is still finished by their finally blocks.
	 */
	private boolean aborted = false;
	/**
	 * Converts any exception from makeGif into a null result plus the error field, so
	 * onPostExecute sees the failure instead of the worker thread crashing.
	 */
	protected Object runInBackground(Void... params) {

		GifInfo result = null;
		try {
			long start = System.currentTimeMillis();
			result = makeGif(false);
		} catch (Exception e) {
			AppLogger.errorWithCause(TAG, e, " Create Error ");
			error = e;
		}
		return result;
	}

	/**
	 * Always runs the GIF path; makeGif's video branch is never requested from here.
	 */
	@Override
	protected Object doInBackground(Void... voids) {
		return runInBackground(voids);
	}

	/**
	 * Asks the media scanner to index the file so galleries can list it; used only for the video
	 * output.
	 */
	private void scanMediaFile(File path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(path);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * Called directly from the background loops, so listener.onTaskUpdated runs on the worker
	 * thread, not through publishProgress. Two values mean percent and remaining ms; a single -1
	 * also reports failure.
	 */
	protected void updateProgress(Integer... values) {
		AppLogger.info(TAG, "onPublishProgress ");
		if(values.length > 1) {
			remainingTime = values[1];
			progress = values[0];
		} else {
			progress = values[0];
			if(progress == -1 && listener != null) {
				listener.onTaskFailed(this, error);
			}
		}
		AppLogger.info(TAG, "onPublishProgress %d   %d ", progress, remainingTime);
		if(listener != null) {
			listener.onTaskUpdated(this);
		}
	}

	public String getGifPath() {
		return (gifInfo == null) ? null : gifInfo.gifPath;
	}

	public String getWorkPath() {
		return (extras == null) ? null : extras.getString("workPath");
	}

	public String getResultUri() {
		return (gifInfo== null) ? null :gifInfo.resultUri;
	}

	/**
	 * Repeat 0 makes the GIF loop forever. The delay given here is only the default, because the
	 * callers set a delay before every addFrame. An output path that cannot be opened throws, so
	 * the make fails.
	 */
	private GifEncoder createEncoder(String gifPath, int delay, int quality, Integer mTransColor) throws FileNotFoundException {
		GifEncoder encoder = new GifEncoder();
		encoder.setDelay(delay);
		encoder.setRepeat(0);
		encoder.setQuality(quality);
		if (mTransColor != null) {
			encoder.setTransparent(mTransColor);
			AppLogger.info(TAG, " transcolor  %S   " + Integer.toHexString(mTransColor));
		}
		// The encoder now owns this stream; the callers end the file by calling finish in their
		// finally blocks.
		encoder.start(new BufferedOutputStream(new FileOutputStream(gifPath)));
		return encoder;
	}


	/**
	 * Encodes gifInfo.mGifFrames in order, or reversed, skipping removed frames. Each frame gets
	 * its own delay, and a 128x128 thumbnail is saved from the first frame written. Returns
	 * gifInfo on success and null on abort; errors propagate to runInBackground.
	 */
	protected GifInfo makeGif(boolean make_video) throws Exception {
		GifInfo result = null;
		if(aborted) return result;

		// DECO: a single animated sticker or several stickers combined
		if (gifInfo.mediaType == 3) {
			// A single decoUri takes precedence over the decoUris list. Both deco paths pick their
			// own fixed temp.gif when gifPath is null, instead of the unique name made below.
			return (gifInfo.decoUri != null) ? makeFromDecoUri() : makeFromDecoUris();
		}

		GifEncoder encoder = null;

		// A unique name avoids overwriting an earlier temp GIF; any leftover file with that name
		// is deleted first.
		if (TextUtils.isEmpty(gifInfo.gifPath)) {
			String unique = FileUtil.getUniqueFilePath(GifApp.getTempDir(), "temp.gif");
			File dest = new File(unique);
			if (dest.exists()) {
				dest.delete();
			}
			gifInfo.gifPath = dest.getAbsolutePath();
		}

		if(aborted) return null;

		try {

			int reverse = gifInfo.bReverse;
			// Used as the progress denominator, so the percent reaches 100 only when getMadeCount
			// equals the number of frames actually added.
			int max = gifInfo.getMadeCount();

			File fd = new File(gifInfo.gifPath);
			String result_name = FileUtil.getFileNameWithoutExtension(fd.getName());

			if(result_name == null) {
				return null;
			}
			Bundle extras = new Bundle();
			extras.putString("result_name", result_name);
			extras.putString("workPath", gifInfo.workPath);
			extras.putString("gifPath", gifInfo.gifPath);

			if(aborted) return null;
			updateProgress(0, 0);
			long start = System.currentTimeMillis();

			if(aborted) return null;

			String videoPath = null;

			if (make_video) {
				int playTime = 0;
				for (GifFrame frame : gifInfo.mGifFrames) {
					playTime += frame.getDelayMs(gifInfo.delayFactor);
				}
				if(TextUtils.isEmpty(gifInfo.videoPath)) {
					String movieFileName = result_name + ".mp4";
					videoPath = FileUtil.getUniqueFilePath(fd.getParent(), movieFileName);
				}
				AppLogger.info(TAG, " videoPath " + videoPath + " exists  " + (new File(videoPath).exists()));
			} else {
				encoder = createEncoder(gifInfo.gifPath, gifInfo.gifDelay, gifInfo.quality, gifInfo.getTransColor());
			}

			int current = 0;

			boolean caputred = false;

			int count = gifInfo.mGifFrames.size();
			for (int i = 0; i < count; i++) {
				AppLogger.info(TAG, " make getBigBitmap %d", i);
				if(aborted) return null;
				// With bReverse == -1 and count 5, i = 0 reads frame 4 and i = 4 reads frame 0.
				int k = (reverse == -1) ? count - i - 1 : i;
				GifFrame frame = gifInfo.mGifFrames.get(k);
				if (frame.bRemoval != 1) {
					AppLogger.info(TAG, " make getBitmap1 %d", i);
					Bitmap bmp;
					if (frameSource == null) {
						bmp = frameRenderer.composeFrame(context, null, frame, gifInfo.picFramePath, true);
					} else {
						bmp = frameRenderer.composeFrame(context, null, frame, gifInfo.picFramePath, true);
					}
					AppLogger.info(TAG, " make getBitmap2 %d %s", k, bmp);
					if (bmp != null) {
						// The delay is set before each addFrame because it applies to the frame
						// being added; the encoder's default delay is not relied on.
						encoder.setDelay(frame.getDelayMs(gifInfo.delayFactor));
						encoder.addFrame(bmp);
						AppLogger.info(TAG, " make getBitmap3 %d", i);

						long now = System.currentTimeMillis();
						// Average time per frame times frames left: 600 ms for 3 frames with max
						// 10 gives 200 * 7 = 1400 ms.
						int remaining = (int)(((now - start) / (current + 1)) * (max - current - 1));

						if(aborted) return null;

						updateProgress((current + 1) * 100 / max, remaining);

						current++;

						//썸네일 저장 - 처음 한번
						if (caputred == false) {
							caputred = true;
							String thumbName = FileUtil.getFileNameWithoutExtension(gifInfo.workPath);
							Bitmap thumb = ImageUtil.fitToSize(bmp, 0, 128, 128, false, true);
							GifTempUtil.saveThumbnail(context, thumbName, thumb, true);
						}

						// Recycled only after both the encoder and the thumbnail have used it.
						if(bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}

						AppLogger.info(TAG, " make getBitmap4 %d", i);
					}
				}
			}

			if (make_video) {
				gifInfo.videoPath = videoPath;
			}

			result = gifInfo;

		} catch (OutOfMemoryError oom) {
			AppLogger.error(TAG,oom );
			throw new Exception(oom);
		} catch (Exception e) {
			AppLogger.error(TAG,e );
			throw e;
		} finally {
			// Runs on success, on exception and on an aborted return alike.
			if (encoder != null) {
				encoder.finish();
			}

		}
		return result;
	}



	/**
	 * Runs on the UI thread before doInBackground, so the listener sees the task queued before any
	 * progress update.
	 */
	@Override
	protected void onPreExecute() {
		if(listener != null) {
			listener.onTaskQueued(this);
		}
	}

	/**
	 * Composites one animated sticker over the source image. The source is fitted to the frame
	 * size, optionally cropped, then fitted to the display size. Each sticker frame is scaled to
	 * the size in the deco URI, rotated, and centred with the URI's offset. Any exception returns
	 * null, so the output counts as failed.
	 */
	protected GifInfo makeFromDecoUri() {
		// With no deco URI, gifInfo is returned without writing anything, and onPostExecute treats
		// that as success.
		if(gifInfo.decoUri == null) return gifInfo;

		Uri uri = Uri.parse(gifInfo.decoUri);

		GifDecoder decoder = decodeGif(uri);
		// An unreadable sticker fails the whole make.
		if(decoder == null) return null;

		int delay = decoder.getDelay(0);

		// The sticker's first frame delay becomes the GIF's default delay.
		gifInfo.setDelay(delay);

		int frameCount = decoder.getFrameCount();

		Bitmap frame;

		GifEncoder encoder = null;
		try {
			if(gifInfo.gifPath == null) {
				File dest = new File(GifApp.getTempDir(), "temp.gif");
				if (dest.exists()) {
					dest.delete();
				}
				gifInfo.gifPath = dest.getAbsolutePath();
			}
			encoder = createEncoder(gifInfo.gifPath, gifInfo.gifDelay, gifInfo.quality, gifInfo.getTransColor());

			ContentResolver resolver = context.getContentResolver();

			String fullUri = gifInfo.getSourceUri();

			// Returning here happens after the encoder was opened, so finally still finishes a
			// file with no frames added.
			if(fullUri == null) {
				return gifInfo;
			}

			Uri sourceUri = Uri.parse(fullUri);
			Uri baseUri = UriUtil.baseUri(sourceUri);

			int rotation = UriUtil.getRotation(sourceUri);

			Bitmap full = ImageUtil.decodeUri(-1, 1048576, baseUri, resolver, false);
			// Source is rotated by the rotation in its URI and fitted to the frame size before
			// cropping; the result is then fitted again to the display size.
			full = ImageUtil.fitToSize(full, rotation, gifInfo.getFrameWidth(), gifInfo.getFrameHeight(), false, true);

			Bitmap overlay = full;

			if (gifInfo.mCropRect != null) {
				overlay = ImageUtil.drawOverlay(full, gifInfo.mCropShape, gifInfo.mCropRect, gifInfo.round, null, true);

			}

			full = ImageUtil.fitToSize(overlay, 0, gifInfo.getDisplayWidth(), gifInfo.getDisplayHeight(), false, true);

			int baseWidth = full.getWidth();
			int baseHeight = full.getHeight();

			// Sticker placement, size and rotation all come from the deco URI, not from gifInfo.
			int offsetX = UriUtil.getOffsetX(uri),  offsetY = UriUtil.getOffsetY(uri), width = UriUtil.getWidth(uri), height = UriUtil.getHeight(uri), frameRotatiion = UriUtil.getRotation(uri);

			int max = decoder.getFrameCount();

			int count = max;
			if(TextUtils.isEmpty(gifInfo.gifPath)) {
				return null;
			}
			File dest = new File(gifInfo.gifPath);
			String result_name = FileUtil.getFileNameWithoutExtension(dest.getName());
			Bundle extras = new Bundle();
			extras.putString("result_name", result_name);
			extras.putString("workPath", gifInfo.workPath);
			extras.putString("gifPath", gifInfo.gifPath);
			extras.putInt("max", max);

			updateProgress(0, 0);
			long start = 0;
			for (int i = 0; i < count; i++) {
				if(aborted) return null;
				int gifDelay = decoder.getDelay(i);
				// Delays are scaled by delayFactor with a 5 ms floor: 100 ms at factor 0.5 gives
				// 50, and at 0.01 gives round(1) = 1, raised to 5.
				delay = (int)Math.max(5, Math.round(gifDelay * gifInfo.delayFactor));

				frame = decoder.getFrame(i);

				Bitmap data = ImageUtil.fitToSize(frame, 0, width, height, true, true);

				data = ImageUtil.rotateBitmap(data, frameRotatiion, true);

				int sticker_width = data.getWidth();
				int sticker_height = data.getHeight();

				// Centred plus offset: base width 400, sticker 100 and offsetX 20 give x = 150 +
				// 20 = 170.
				int x = (baseWidth - sticker_width) / 2 + offsetX,  y = (baseHeight - sticker_height) / 2 + offsetY;
				Bitmap bitmap = ImageUtil.mergeWithOffset(full, data, x, y);
				if (!data.isRecycled()) {
					data.recycle();
				}
				data = null;
				// Clamping happens after the merge, so only the encoder region below uses the
				// clamped origin.
				if(x < 0) x = 0;
				if(y < 0) y = 0;

				// Frame 0 is written as the whole image; start is taken after it, so later
				// estimates exclude its setup time.
				if(i == 0) {

					updateProgress(1, -1);

					encoder.setDelay(delay);
					encoder.addFrame(bitmap);
					start = System.currentTimeMillis();
					int remaining = -1;
					updateProgress((i+1) * 100 / max, remaining);

					//썸네일 저장
					if(gifInfo.workPath != null) {
						String thumbName = FileUtil.getFileNameWithoutExtension(gifInfo.workPath);
						Bitmap thumb = ImageUtil.fitToSize(bitmap, 0, 128, 128, false, true);
						GifTempUtil.saveThumbnail(context, thumbName, thumb, true);
					}
				} else {
					// Later frames carry only the sticker rectangle, placed with setPosition and
					// setSize, because the rest of the image does not change.
					Bitmap output = ImageUtil.drawOverlay(bitmap, 0, new RectF(x, y, x + sticker_width, y + sticker_height), 0, null, false);
					encoder.setPosition(x, y);
					encoder.setSize(sticker_width, sticker_height);
					encoder.setDelay(delay);
					encoder.addFrame(output);
					long now = System.currentTimeMillis();
					int remaining = (int)(((now - start) / (i+1)) * (max - i - 1));
					updateProgress((i+1) * 100 / max, remaining);

					if(output != null && !output.isRecycled()) {
						output.recycle();
					}
				}
			}

			if (full != null && !full.isRecycled()) {
				full.recycle();
			}
		} catch (Exception e) {
			AppLogger.errorWithCause(TAG, e, "  Error :  ");
			return null;
		} finally {
			if(encoder != null) {
				encoder.finish();
			}
		}

		return gifInfo;

	}


	/**
	 * Loads the whole GIF into memory and decodes it; returns null on any read error,
	 * out-of-memory error or non-OK decoder status.
	 */
	private GifDecoder decodeGif(Uri uri) {
		InputStream is = null;

		GifDecoder decoder = null;

		try {
			decoder = new GifDecoder();

			try {
				// A URI ending in a numeric id is opened as a raw resource; a non-numeric URI or a
				// missing resource throws, and the catch falls back to a file path.
				int id = (int) ContentUris.parseId(uri);
				is = context.getResources().openRawResource(id);
			} catch (Exception e) {
				// Uri 아이디일때 안나오면 exception이 난다.
				String encodedPath = UriUtil.getFilePath(uri);
				is = new BufferedInputStream(new FileInputStream(new File(encodedPath)), 16384);
				is.mark(16384);
			}
			// The buffer size comes from available(), and the loop below keeps reading until the
			// buffer is full.
			byte[] data = new byte[is.available()];

			int offset = 0;
			while (offset != data.length) offset += is.read(data, offset, data.length - offset);

			int errorCode = decoder.read(data);
			if (errorCode != GifDecoder.STATUS_OK) {
				AppLogger.verbose(TAG, " gif : errorCode " + errorCode);
				decoder = null;
			}
		} catch (OutOfMemoryError oom) {
			AppLogger.errorWithCause(TAG, oom, "  OutOfMemoryError :  ");
			decoder = null;
		} catch (Exception e) {
			AppLogger.errorWithCause(TAG, e, "  Error :  ");
			decoder = null;
		} finally {
			if (is != null) {
				ImageUtil.closeSilently(is);
			}
		}
		return decoder;
	}

	/**
	 * Merges several animated stickers on one timeline sampled every 50 ms. A GIF frame is written
	 * only when some sticker's frame index changes, and its delay lasts until the next change.
	 */
	protected GifInfo makeFromDecoUris() {

		if(gifInfo.decoUris == null) return gifInfo;

		// Specs that repeat an earlier path reuse that decoder, so each distinct file is decoded
		// once; any decode failure aborts the make.
		ArrayList<GifFrames> frames = new ArrayList<>();
		for(String uriSpec : gifInfo.decoUris) {
			GifFrames frame = new GifFrames(uriSpec);
			for(GifFrames frame_ : frames) {
				if(false == uriSpec.equals(frame_.path)) continue;
				frame.setDecoder(frame_.getDecoder());
				break;
			}
			if(frame.getDecoder() == null){
				GifDecoder decoder = decodeGif(Uri.parse(uriSpec));
				if(decoder == null) return null;
				frame.setDecoder(decoder);
			}

			frames.add(frame);
		}

		GifEncoder encoder = null;
		try {
			if(gifInfo.gifPath == null) {
				File dest = new File(GifApp.getTempDir(), "temp.gif");
				if (dest.exists()) {
					dest.delete();
				}
				gifInfo.gifPath = dest.getAbsolutePath();
			}

			String fullUri = gifInfo.getSourceUri();

			if(fullUri == null) {
				return gifInfo;
			}

			Uri sourceUri = Uri.parse(fullUri);
			Uri baseUri = UriUtil.baseUri(sourceUri);

			int rotation = UriUtil.getRotation(sourceUri);

			Bitmap full = ImageUtil.decodeUri(-1, 1048576, baseUri, context.getContentResolver(), false);
			full = ImageUtil.fitToSize(full, rotation, gifInfo.getFrameWidth(), gifInfo.getFrameHeight(), false, true);

			Bitmap overlay = full;

			if (gifInfo.mCropRect != null) {
				overlay = ImageUtil.drawOverlay(full, gifInfo.mCropShape, gifInfo.mCropRect, gifInfo.round, null, true);

			}

			full = ImageUtil.fitToSize(overlay, 0, gifInfo.getDisplayWidth(), gifInfo.getDisplayHeight(), false, true);

			int baseWidth = full.getWidth();
			int baseHeight = full.getHeight();

			int totalDelay = 0;

			// 가장 긴 재생 시간과 모든 스티커를 덮는 영역을 구한다.
			int posH = baseHeight , posW = baseWidth ;
			int sizeW = 0,  sizeH = 0;
			for(GifFrames frame : frames) {
				// The timeline length is that of the longest sticker.
				totalDelay = Math.max(totalDelay, frame.totalDelay);

				// frameCount and duration are used here as the sticker's width and height, and
				// width and height as its x and y offsets. Base 400x400 with stickers 100x100 at
				// (0,0) and (50,-30) gives a union box at (150,120) of 150x130.
				int x = (baseWidth - frame.frameCount)/2 + frame.width, y = (baseHeight - frame.duration)/2 + frame.height;
				int r = x + frame.frameCount, b = y + frame.duration;
				posW =  Math.min(posW, x);
				posH = Math.min(posH, y);
				sizeW = Math.max(sizeW, r);
				sizeH = Math.max(sizeH, b);
			}
			// sizeW/sizeH hold the furthest right and bottom edges until the origin is known.
			sizeW -= posW;
			sizeH -= posH;

			for(GifFrames frame : frames) {
				int max = Math.min(totalDelay, frame.totalDelay * 2);
				if(totalDelay >= max || totalDelay <= (max - totalDelay) / 2) {
					max = totalDelay;
				}
				totalDelay = max;
			}

			encoder = createEncoder(gifInfo.gifPath, gifInfo.gifDelay, gifInfo.quality, gifInfo.getTransColor());

			int total = 0;
			// Timeline step in ms; every write time and delay is a multiple of it, capped by
			// totalDelay.
			int duration = 50;

			int delay=0, old_delay=0;

			// 첫 번째 순회: 타임라인을 50ms 단위로 훑으며 마지막 프레임 변경 시점을 기록한다.
			for(; total < totalDelay; total += duration) {
				if(aborted) return null;

				boolean changed = false;
				for(GifFrames frame : frames) {
					int idx = frame.indexForTime(total);
					if(frame.firstFrame != idx) {
						frame.firstFrame = idx;
						changed = true;
					}
				}

				delay = total - old_delay;
				if(changed) {
					old_delay = total;
				}
			}

			total = 0;
			File dest = new File(gifInfo.gifPath);
			String result_name = FileUtil.getFileNameWithoutExtension(dest.getName());

			Bundle extras = new Bundle();
			extras.putString("result_name", result_name);
			extras.putString("workPath", gifInfo.workPath);
			extras.putString("gifPath", gifInfo.gifPath);

			extras.putInt("max", totalDelay);
			updateProgress(0, 0);


			long start = 0;
			// The second pass repeats the sampling from the start and writes the frames.
			for(GifFrames frame : frames) {
				// -1 makes the first sample count as a change, unless indexForTime returns -1.
				frame.firstFrame = -1;
			}
			for(; total < totalDelay; total += duration) {
				if(aborted) return null;

				boolean changed = false;
				for(GifFrames frame : frames) {
					int idx = frame.indexForTime(total);
					if(frame.firstFrame != idx) {
						frame.firstFrame = idx;
						changed = true;
					}
				}

				if (changed) {
					// The frame shows until some sticker's frame changes again or the timeline ends.
					int next = total + duration;
					// Looks ahead for the next change. If one sticker changes at 100 and another
					// at 150, the frame at 0 gets delay 100 and the frame at 100 gets delay 50.
					for (; next < totalDelay; next += duration) {
						boolean again = false;
						for (GifFrames frame : frames) {
							again |= frame.indexForTime(next) != frame.firstFrame;
						}
						if (again) break;
					}
					delay = Math.min(next, totalDelay) - total;

					Bitmap bitmap = full;
					for(GifFrames frame : frames) {
						Bitmap data = frame.getFrame(total);
						// frame.fileSize is passed as the rotation angle, the same role
						// getRotation plays in makeFromDecoUri.
						data = ImageUtil.fitToSize(data, 0, frame.frameCount, frame.duration, true, true);
						data = ImageUtil.rotateBitmap(data, frame.fileSize, true);
						int x = (baseWidth - frame.frameCount)/2 + frame.width, y = (baseHeight - frame.duration)/2 + frame.height;
						bitmap = ImageUtil.mergeWithOffset(bitmap, data, x, y);
						if (!data.isRecycled()) {
							data.recycle();
						}
					}

					if(posW < 0) posW = 0;
					if(posH < 0) posH = 0;
					// As in the single-sticker path, the first frame is written whole and later
					// ones only as the union box.
					if (total == 0) {

						updateProgress(1, -1);
						encoder.setDelay(delay);
						encoder.addFrame(bitmap);
						start = System.currentTimeMillis();
						int remaining = -1;
						updateProgress((total + 1) * 100 / totalDelay, remaining);

						//썸네일 저장 - 처음 한번
						if (gifInfo.workPath != null) {
							String thumbName = FileUtil.getFileNameWithoutExtension(gifInfo.workPath);
							Bitmap thumb = ImageUtil.fitToSize(bitmap, 0, 128, 128, false, true);
							GifTempUtil.saveThumbnail(context, thumbName, thumb, true);
						}

					} else {
						Bitmap output = ImageUtil.drawOverlay(bitmap, 0, new RectF(posW, posH, posW + sizeW, posH + sizeH), 0, null, false);
						encoder.setPosition(posW, posH);
						encoder.setSize(sizeW, sizeH);
						encoder.setDelay(delay);
						encoder.addFrame(output);
						long now = System.currentTimeMillis();
						// Elapsed ms per timeline ms times timeline ms left; at total 150 of 300
						// the percent is 151 * 100 / 300 = 50.
						int remaining = (int)(((now - start) / (total + 1)) * (totalDelay - total - 1));
						updateProgress((total + 1) * 100 / totalDelay, remaining);

						if(output != null && !output.isRecycled()) {
							output.recycle();
						}
					}
				}
			}

			if (full != null && !full.isRecycled()) {
				full.recycle();
			}
		} catch (Exception e) {
			AppLogger.errorWithCause(TAG, e, "  Error :  ");
			return null;
		} finally {
			if (encoder != null) {
				encoder.finish();
			}
		}

		return gifInfo;
	}

	/**
	 * Releases the renderer first, then either cleans up after a failure or registers the GIF and
	 * notifies the listener.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (frameRenderer != null) {
			frameRenderer.release(true);
		}

		Uri uri = null;
		// A null result, a cancel flag or a recorded error each count as failure.
		if(result ==null || cancelled || error != null) {
			if(error != null) {
				AppLogger.errorWithCause(TAG, error, " Create failed.");
			}
			String gifPath = gifInfo.gifPath;
			// The output is deleted unless it is the source file itself.
			if(gifPath != null && !gifPath.equals(gifInfo.sourcePath)) {
				File dest = new File(gifPath);
				if (dest.exists()) {
					dest.delete();
				}
			}
			if(listener != null) {
				listener.onTaskFailed(this, error);
			}
			return;
		}

		File path = new File(gifInfo.gifPath);
		// A missing output skips registration, and the task still finishes without a resultUri.
		if(path.exists()) {
			String result_name = FileUtil.getFileNameWithoutExtension(path.getName());
			if (result_name != null) {
				ContentResolver resolver = context.getContentResolver();
				uri = MediaManager.addImage(resolver,
						result_name, path.lastModified(),
						null,
						path.getParent(), result_name + ".gif",
						"image/gif", null, null, new int[1]);
			}
			// A GIF that exists but cannot be added to the media store is reported as a failure.
			if (uri == null) {
				if(listener != null)  {
					listener.onTaskFailed(this, error);
				}
				return;
			}
			gifInfo.resultUri = uri.toString();
		}
		// A video output is only passed to the media scanner; it is not added through
		// MediaManager.
		if(gifInfo.videoPath != null) {
			File video_path = new File(gifInfo.videoPath);
			if(video_path.exists()) {
				File gif_path = new File(gifInfo.workPath);
				if(gif_path.exists()) {

				}
				scanMediaFile(video_path);
			}
		}
		if(listener != null) {
			listener.onTaskFinished(this);
		}
	}

	/**
	 * Sets both flags so the frame loops stop and wasCancelled reports true, and releases the
	 * renderer.
	 */
	@Override
	public void onCancelled() {
		super.onCancelled();
		cancelled = true;
		aborted = true;
		if (frameRenderer != null) {
			frameRenderer.release(true);
		}
	}

	public boolean wasCancelled() {
		return cancelled;
	}

	public Bundle getExtras() {
		return extras;
	}

	public int getProgress() {
		return progress;
	}

	public long getRemainingTime() {
		return remainingTime;
	}
}
