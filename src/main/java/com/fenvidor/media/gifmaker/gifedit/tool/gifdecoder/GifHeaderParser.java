package com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder;

import com.bumptech.glide.gifdecoder.GifHeader;

/**
 * Reads the header of a GIF: Glide's parser gives the frame list, and a short walk over the
 * blocks up to the first image gives the first frame's transparent colour.
 */
public class GifHeaderParser {

	private final com.bumptech.glide.gifdecoder.GifHeaderParser parser = new com.bumptech.glide.gifdecoder.GifHeaderParser();
	private byte[] data;
	private GifHeader header;

	public GifHeaderParser setData(byte[] data) {
		this.data = data;
		this.header = null;
		parser.setData(data);
		return this;
	}

	public byte[] getData() {
		return data;
	}

	/** The parsed header, or null when no data was set or the data is no GIF. */
	public GifHeader parseHeader() {
		if (header == null && data != null) {
			GifHeader parsed = parser.parseHeader();
			if (parsed.getStatus() == GifDecoder.STATUS_OK && parsed.getNumFrames() > 0) {
				header = parsed;
			}
		}
		return header;
	}

	/**
	 * The opaque colour that the first frame marks as transparent, or null when it marks none.
	 * The colour comes from the frame's local colour table, else from the global one.
	 */
	public Integer getTransparentColor() {
		if (data == null || data.length < 13) return null;
		int pos = 10;
		int packed = data[pos] & 0xff;
		pos = 13;
		int globalTable = -1;
		if ((packed & 0x80) != 0) {
			globalTable = pos;
			pos += 3 * (2 << (packed & 7));
		}
		boolean transparency = false;
		int transIndex = 0;
		while (pos < data.length) {
			int code = data[pos++] & 0xff;
			if (code == 0x21) {
				if (pos >= data.length) return null;
				int label = data[pos++] & 0xff;
				if (label == 0xf9 && pos + 4 < data.length) {
					transparency = (data[pos + 1] & 1) != 0;
					transIndex = data[pos + 4] & 0xff;
				}
				// skips the extension's sub-blocks up to the block terminator
				while (pos < data.length && data[pos] != 0) {
					pos += (data[pos] & 0xff) + 1;
				}
				pos++;
			} else if (code == 0x2c) {
				if (!transparency || pos + 8 >= data.length) return null;
				int imagePacked = data[pos + 8] & 0xff;
				int table = globalTable;
				int tableSize = (packed & 0x80) != 0 ? 2 << (packed & 7) : 0;
				if ((imagePacked & 0x80) != 0) {
					table = pos + 9;
					tableSize = 2 << (imagePacked & 7);
				}
				if (table < 0 || transIndex >= tableSize || table + 3 * transIndex + 2 >= data.length) return null;
				int p = table + 3 * transIndex;
				return 0xff000000 | ((data[p] & 0xff) << 16) | ((data[p + 1] & 0xff) << 8) | (data[p + 2] & 0xff);
			} else {
				return null;
			}
		}
		return null;
	}

	public void clear() {
		parser.clear();
		data = null;
		header = null;
	}
}
