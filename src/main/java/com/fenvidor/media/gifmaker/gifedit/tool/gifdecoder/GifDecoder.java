package com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a whole GIF held in memory and gives any frame by index. Glide's StandardGifDecoder
 * does the decoding; frames are composed in order, so going back starts again from frame 0.
 */
public class GifDecoder {

	public static final int STATUS_OK = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK;
	public static final int STATUS_FORMAT_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_FORMAT_ERROR;
	public static final int STATUS_OPEN_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OPEN_ERROR;

	private final StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
	private int status = STATUS_OPEN_ERROR;
	private int current = -1;

	/** Reads the file at filePath; returns STATUS_OK or an error status. */
	public int load(String filePath) {
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(filePath), 16384);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return read(out.toByteArray());
		} catch (IOException e) {
			status = STATUS_OPEN_ERROR;
			return status;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/** Reads a whole GIF; returns STATUS_OK or an error status. */
	public synchronized int read(byte[] data) {
		if (data == null || data.length == 0) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		status = decoder.read(data);
		if (status == STATUS_OK && decoder.getFrameCount() <= 0) {
			status = STATUS_FORMAT_ERROR;
		}
		current = -1;
		return status;
	}

	public int getStatus() {
		return status;
	}

	public int getFrameCount() {
		return status == STATUS_OK ? decoder.getFrameCount() : 0;
	}

	public int getWidth() {
		return decoder.getWidth();
	}

	public int getHeight() {
		return decoder.getHeight();
	}

	/** Delay of frame n in ms, or -1 when there is no such frame. */
	public int getDelay(int n) {
		if (n < 0 || n >= getFrameCount()) return -1;
		return decoder.getDelay(n);
	}

	public int getFrameDelay(int n) {
		return getDelay(n);
	}

	/**
	 * Frame n composed over the frames before it, as a new bitmap the caller owns; null when
	 * there is none. Asking for a frame at or before the last one given starts again from 0.
	 */
	public synchronized Bitmap getFrame(int n) {
		if (n < 0 || n >= getFrameCount()) return null;
		if (n <= current) {
			decoder.resetFrameIndex();
			current = -1;
		}
		Bitmap frame = null;
		while (current < n) {
			decoder.advance();
			current++;
			frame = decoder.getNextFrame();
			if (frame == null) {
				decoder.resetFrameIndex();
				current = -1;
				return null;
			}
		}
		return frame;
	}

	/** Index of the frame last given by getFrame, or -1. */
	int getCurrentFrameIndex() {
		return current;
	}

	public synchronized void clear() {
		decoder.clear();
		status = STATUS_OPEN_ERROR;
		current = -1;
	}

	/** Hands out plain new bitmaps and arrays; nothing is pooled. */
	static class SimpleBitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {

		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	}
}
