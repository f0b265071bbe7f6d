/*
 * Holds GIF metadata parsed from a URI string and maps a play time to a frame of an attached
 * GifDecoder. The constructor takes five integers from the URI through UriUtil. setDecoder must be
 * called before getFrame or indexForTime, which both use the decoder and the totalDelay it sums.
 */
package com.fenvidor.media.gifmaker.make;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

public class GifFrames {

	private static final String TAG = GifFrames.class.getSimpleName();

	public String path;
	public int width;
	public int height;
	public int frameCount;
	public int duration;
	public int fileSize;
	private GifDecoder decoder = null;
	public int firstFrame = -1;
	public int lastFrame = -1;
	public int totalDelay;

	public GifFrames(String uriPath) {
		this.path = uriPath;
		Uri uri = Uri.parse(uriPath);
		this.width = UriUtil.getOffsetX(uri);
		this.height = UriUtil.getOffsetY(uri);
		this.frameCount = UriUtil.getWidth(uri);
		this.duration = UriUtil.getHeight(uri);
		this.fileSize = UriUtil.getRotation(uri);
	}

	public Bitmap getFrame(int n) {
		int frameIndex = indexForTime(n);
		return decoder.getFrame(frameIndex);
	}

	public GifFrames copy() {
		return new GifFrames(this.path);
	}

	public void setDecoder(GifDecoder decoder) {
		this.decoder = decoder;
		int totalDelay = 0;
		for (int i = 0; i < this.decoder.getFrameCount(); i++) {
			totalDelay += this.decoder.getFrameDelay(i);
		}
		this.totalDelay = totalDelay;
	}

	/**
	 * Times past one full loop wrap around: t starts at the largest multiple of totalDelay that is
	 * not above n. With delays 100, 100, 100 and n=450, t starts at 300 and reaches 500 at frame
	 * 1, so 1 is returned. With no frames the result is -1.
	 */
	public int indexForTime(int n) {
		int idx = 0;
		int t = 0;
		if (totalDelay > 0 && n > totalDelay) {
			t = n / totalDelay * totalDelay;
		}
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			idx++;
			t += decoder.getFrameDelay(i);
			if (t >= n) {
				idx--;
				return idx;
			}
		}
		idx--;
		return idx;
	}

	public GifDecoder getDecoder() {
		return this.decoder;
	}

	@Override
	public Object clone() {
		return copy();
	}
}
