package com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads what a GIF's header tells without decoding its pictures: the frame delays and the
 * first frame's transparent colour.
 */
public class GifDecoder2 {

	private GifHeaderParser parser;

	public GifDecoder2() {
	}

	/** Uses a parser that already holds the GIF's data. */
	public GifDecoder2(GifHeaderParser parser) {
		this.parser = parser;
	}

	/** Reads the header of the file at path; returns it, or null when the file is no GIF. */
	public GifHeader decode(String path) {
		if (path == null) return null;
		File file = new File(path);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int offset = 0;
			while (offset < data.length) {
				int n = is.read(data, offset, data.length - offset);
				if (n < 0) break;
				offset += n;
			}
			parser = new GifHeaderParser().setData(data);
			return parser.parseHeader();
		} catch (IOException e) {
			return null;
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

	/** The first frame's transparent colour (opaque ARGB), or null when it has none. */
	public Integer getTransparentColor() {
		return parser == null ? null : parser.getTransparentColor();
	}

	/** The delay of each frame in ms; an empty array when nothing was read. */
	public int[] getFrameDelays() {
		GifHeader header = parser == null ? null : parser.parseHeader();
		if (header == null) return new int[0];
		StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.SimpleBitmapProvider(), header, ByteBuffer.wrap(parser.getData()));
		int[] delays = new int[decoder.getFrameCount()];
		for (int i = 0; i < delays.length; i++) {
			delays[i] = decoder.getDelay(i);
		}
		decoder.clear();
		return delays;
	}

	public void release() {
		if (parser != null) {
			parser.clear();
			parser = null;
		}
	}
}
