/*
 * Plays a GIF given as bytes in an ImageView. setBytes stops playback and hands the bytes to both
 * the header parser and a new GifDecoder. It then shows frame 0 on the calling thread.
 * startAnimation runs run() on a new thread, which waits out each frame's delay, decodes the next
 * frame and posts it to the main looper. Every path that changes the decoder or the picture calls
 * stopAnimation first. That call interrupts and joins the thread and drops pending posts.
 */
package com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF given as bytes. A background thread decodes the frames one
 * after another and posts each to the view after the frame's delay.
 */
public class GifImageView extends ImageView implements Runnable {

	public interface OnFrameAvailable {
		/**
		 * May return a different bitmap to show. It runs on the animation thread while playing,
		 * and on the caller's thread for gotoFrame and setBytes.
		 */
		Bitmap onFrameAvailable(Bitmap bitmap);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GifHeaderParser headerParser = new GifHeaderParser();
	private GifDecoder decoder;
	private OnFrameAvailable frameCallback;
	private Thread animationThread;
	private volatile boolean animating;
	/**
	 * Written by the animation thread and read by other threads, hence volatile.
	 */
	private volatile int currentFrame = -1;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes a whole GIF; the first frame shows at once. Bytes the decoder can't read throw. */
	public void setBytes(byte[] bytes) {
		stopAnimation();
		headerParser.setData(bytes);
		decoder = new GifDecoder();
		// On failure the decoder is dropped, so playback and frame counts see no GIF, but
		// headerParser still holds the bytes.
		if (decoder.read(bytes) != GifDecoder.STATUS_OK) {
			decoder = null;
			currentFrame = -1;
			throw new IllegalArgumentException("not a GIF the decoder can read");
		}
		gotoFrame(0);
	}

	public GifHeaderParser getHeaderParser() {
		return headerParser;
	}

	public void setOnFrameAvailable(OnFrameAvailable frameCallback) {
		this.frameCallback = frameCallback;
	}

	public boolean isAnimating() {
		return animating;
	}

	public int getCurrentFrameIndex() {
		return currentFrame;
	}

	public int getFrameCount() {
		return decoder == null ? 0 : decoder.getFrameCount();
	}

	public synchronized void startAnimation() {
		if (animating || decoder == null) return;
		animating = true;
		animationThread = new Thread(this, "GifImageView");
		animationThread.start();
	}

	public void stopAnimation() {
		Thread thread;
		// The thread is taken and cleared under the lock, and the join happens outside it, so
		// startAnimation never blocks behind a join.
		synchronized (this) {
			animating = false;
			thread = animationThread;
			animationThread = null;
		}
		if (thread != null) {
			// Wakes the thread from its sleep so the join doesn't wait out a long frame delay; a
			// decode in progress still finishes first.
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt status the join consumed.
				Thread.currentThread().interrupt();
			}
		}
		// Drops frames posted but not yet shown, so none lands after the stop.
		handler.removeCallbacksAndMessages(null);
	}

	/** Stops and shows frame n. */
	public void gotoFrame(int n) {
		stopAnimation();
		if (decoder == null || n < 0 || n >= decoder.getFrameCount()) return;
		showFrame(n, false);
	}

	/** Stops and drops the picture and the decoded data. */
	public void clear() {
		stopAnimation();
		decoder = null;
		currentFrame = -1;
		setImageBitmap(null);
	}

	public void release() {
		clear();
		headerParser.clear();
	}

	@Override
	public void run() {
		GifDecoder d = decoder;
		// Resumes after the frame on screen; -1 means none is shown, so the first wait is 0 and
		// frame 0 follows.
		int n = currentFrame;
		while (animating && d != null && d.getFrameCount() > 0) {
			try {
				// Sleeps the delay of the frame on screen, at least 10 ms: a delay of 0, or -1 for
				// a missing frame, becomes 10.
				Thread.sleep(n < 0 ? 0 : Math.max(d.getDelay(n), 10));
			} catch (InterruptedException e) {
				break;
			}
			if (!animating) break;
			// Wraps around: with 5 frames, 4 is followed by 0, which makes GifDecoder restart its
			// composing from frame 0.
			n = (n + 1) % d.getFrameCount();
			showFrame(n, true);
		}
	}

	private void showFrame(int n, boolean fromThread) {
		GifDecoder d = decoder;
		if (d == null) return;
		Bitmap frame = d.getFrame(n);
		// A frame that fails to decode leaves the picture and currentFrame as they were.
		if (frame == null) return;
		currentFrame = n;
		if (frameCallback != null) {
			frame = frameCallback.onFrameAvailable(frame);
		}
		final Bitmap shown = frame;
		if (fromThread) {
			// setImageBitmap must run on the main thread, so frames from the animation thread are
			// posted there.
			handler.post(new Runnable() {
				@Override
				public void run() {
					setImageBitmap(shown);
				}
			});
		} else {
			setImageBitmap(shown);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}
}
