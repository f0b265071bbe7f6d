package com.fenvidor.media.gifmaker.make.encoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes an animated GIF (89a) frame by frame. Each frame gets its own colour table of at most 256
 * colours (the frame's exact colours when they are few enough, else a median-cut palette from
 * every quality-th pixel) and is LZW-compressed.
 * <p>
 * The first frame sets the picture size (its bitmap size, or setSize when called before it).
 * setPosition and setSize called later make the following frames partial: the bitmap (scaled to
 * the set size when it differs) is drawn at the position, and the rest of the picture stays as the
 * earlier frames left it.
 */
public class GifEncoder {
	private static final int MAX_CODES = 4096;

	private OutputStream out;
	private boolean started = false;
	private boolean firstFrame = true;
	private int width;
	private int height;
	private int frameX = 0;
	private int frameY = 0;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int delay = 0; // hundredths of a second
	private int repeat = -1; // -1: play once, 0: loop for ever
	private int sample = 10;
	private Integer transparent = null;
	// The last frame, written once the next one shows whether it may be cleared after display.
	private ByteArrayOutputStream pending = null;
	private int pendingDelay;
	private int pendingTransIndex;
	private boolean pendingTransparent;

	/** Delay of the following frames, in milliseconds. */
	public void setDelay(int ms) {
		delay = Math.round(ms / 10.0f);
	}

	/** Times the animation repeats; 0 loops for ever. Call before the first frame. */
	public void setRepeat(int iter) {
		if (iter >= 0) {
			repeat = iter;
		}
	}

	/**
	 * Pixel sampling step of the colour quantizer: 1 reads every pixel (best colours), larger
	 * values are faster.
	 */
	public void setQuality(int quality) {
		sample = quality < 1 ? 1 : quality;
	}

	/**
	 * Colour (ARGB; the alpha is ignored) written as transparent, together with every pixel whose
	 * alpha is below half.
	 */
	public void setTransparent(int color) {
		transparent = color & 0xffffff;
	}

	/** Top-left corner of the following frames within the picture. */
	public void setPosition(int x, int y) {
		frameX = x;
		frameY = y;
	}

	/** Size of the following frames (of the picture, when called before the first frame). */
	public void setSize(int w, int h) {
		frameWidth = w;
		frameHeight = h;
	}

	/** Starts the GIF on os; false when the header cannot be written. */
	public boolean start(OutputStream os) {
		if (os == null) {
			return false;
		}
		out = os;
		try {
			writeString("GIF89a");
			started = true;
		} catch (IOException e) {
			started = false;
		}
		return started;
	}

	public boolean addFrame(Bitmap bitmap) {
		if (bitmap == null || !started) {
			return false;
		}
		try {
			int w = frameWidth > 0 ? frameWidth : bitmap.getWidth();
			int h = frameHeight > 0 ? frameHeight : bitmap.getHeight();
			int x = 0;
			int y = 0;
			if (firstFrame) {
				width = w;
				height = h;
				writeScreenDescriptor();
				if (repeat >= 0) {
					writeLoopExtension();
				}
			} else {
				x = Math.max(0, Math.min(frameX, width - 1));
				y = Math.max(0, Math.min(frameY, height - 1));
			}
			w = Math.min(w, width - x);
			h = Math.min(h, height - y);
			Bitmap image = bitmap;
			if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
				image = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
			int[] pixels = new int[w * h];
			image.getPixels(pixels, 0, w, 0, 0, w, h);
			if (image != bitmap) {
				image.recycle();
			}
			writePending(w == width && h == height);
			OutputStream stream = out;
			pending = new ByteArrayOutputStream();
			out = pending;
			try {
				writeFrame(pixels, x, y, w, h);
			} finally {
				out = stream;
			}
			firstFrame = false;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Ends the GIF and closes the stream. */
	public boolean finish() {
		if (!started) {
			return false;
		}
		started = false;
		boolean ok = true;
		try {
			// the animation starts again with the first, full frame
			writePending(true);
			out.write(0x3b);
			out.flush();
		} catch (IOException e) {
			ok = false;
		}
		try {
			out.close();
		} catch (IOException e) {
			ok = false;
		}
		return ok;
	}

	private boolean isTransparent(int argb) {
		return transparent != null && ((argb >>> 24) < 0x80 || (argb & 0xffffff) == transparent);
	}

	private void writeFrame(int[] pixels, int x, int y, int w, int h) throws IOException {
		int maxColors = transparent != null ? 255 : 256;
		int[] palette = buildPalette(pixels, maxColors);
		int colorCount = palette.length + (transparent != null ? 1 : 0);
		int bits = 1;
		while ((1 << bits) < colorCount) {
			bits++;
		}
		int transIndex = transparent != null ? palette.length : 0;

		byte[] indices = new byte[pixels.length];
		// palette colours map to themselves; other colours to the nearest entry of their 15-bit cell
		java.util.Map<Integer, Integer> exactColors = new java.util.HashMap<Integer, Integer>();
		for (int i = palette.length - 1; i >= 0; i--) {
			exactColors.put(palette[i], i);
		}
		int[] cache = new int[1 << 15];
		Arrays.fill(cache, -1);
		for (int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			if (isTransparent(argb)) {
				indices[i] = (byte) transIndex;
				continue;
			}
			Integer exact = exactColors.get(argb & 0xffffff);
			if (exact != null) {
				indices[i] = (byte) (int) exact;
				continue;
			}
			int cell = ((argb >> 9) & 0x7c00) | ((argb >> 6) & 0x3e0) | ((argb >> 3) & 0x1f);
			int index = cache[cell];
			if (index < 0) {
				index = nearest(palette, argb);
				cache[cell] = index;
			}
			indices[i] = (byte) index;
		}

		pendingDelay = delay;
		pendingTransIndex = transIndex;
		pendingTransparent = transparent != null;

		// image descriptor with a local colour table
		out.write(0x2c);
		writeShort(x);
		writeShort(y);
		writeShort(w);
		writeShort(h);
		out.write(0x80 | (bits - 1));
		byte[] table = new byte[3 * (1 << bits)];
		for (int i = 0; i < palette.length; i++) {
			table[3 * i] = (byte) (palette[i] >> 16);
			table[3 * i + 1] = (byte) (palette[i] >> 8);
			table[3 * i + 2] = (byte) palette[i];
		}
		if (transparent != null) {
			table[3 * transIndex] = (byte) (transparent >> 16);
			table[3 * transIndex + 1] = (byte) (transparent >> 8);
			table[3 * transIndex + 2] = (byte) (int) transparent;
		}
		out.write(table);

		writeImageData(indices, Math.max(2, bits));
	}

	/**
	 * Writes the held frame with its graphic control extension. It stays in place under the next
	 * frame (which may cover only part of the picture), unless it has transparent pixels and the
	 * next frame covers the whole picture: then it is cleared, so it shows through nowhere.
	 */
	private void writePending(boolean nextIsFull) throws IOException {
		if (pending == null) {
			return;
		}
		int disposal = pendingTransparent && nextIsFull ? 2 : 1;
		out.write(0x21);
		out.write(0xf9);
		out.write(4);
		out.write((disposal << 2) | (pendingTransparent ? 1 : 0));
		writeShort(pendingDelay);
		out.write(pendingTransIndex);
		out.write(0);
		pending.writeTo(out);
		pending = null;
	}

	private static int nearest(int[] palette, int argb) {
		int r = (argb >> 16) & 0xff;
		int g = (argb >> 8) & 0xff;
		int b = argb & 0xff;
		int best = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < palette.length; i++) {
			int dr = r - ((palette[i] >> 16) & 0xff);
			int dg = g - ((palette[i] >> 8) & 0xff);
			int db = b - (palette[i] & 0xff);
			int distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
				if (distance == 0) {
					break;
				}
			}
		}
		return best;
	}

	/**
	 * The frame's own colours when there are at most maxColors of them, else a median-cut palette
	 * of the sampled pixels. Never empty.
	 */
	private int[] buildPalette(int[] pixels, int maxColors) {
		Set<Integer> distinct = new HashSet<Integer>();
		for (int argb : pixels) {
			if (!isTransparent(argb)) {
				distinct.add(argb & 0xffffff);
				if (distinct.size() > maxColors) {
					break;
				}
			}
		}
		if (distinct.size() <= maxColors) {
			int[] palette = new int[Math.max(1, distinct.size())];
			int i = 0;
			for (int rgb : distinct) {
				palette[i++] = rgb;
			}
			return palette;
		}

		int count = 0;
		int[] samples = new int[(pixels.length + sample - 1) / sample];
		for (int i = 0; i < pixels.length; i += sample) {
			if (!isTransparent(pixels[i])) {
				samples[count++] = pixels[i] & 0xffffff;
			}
		}
		// boxes[i] = {start, end} of a run of samples
		int[][] boxes = new int[maxColors][];
		int boxCount = 1;
		boxes[0] = new int[] { 0, count };
		while (boxCount < maxColors) {
			int chosen = -1;
			int chosenShift = 0;
			int widest = 0;
			for (int i = 0; i < boxCount; i++) {
				if (boxes[i][1] - boxes[i][0] < 2) {
					continue;
				}
				for (int shift = 0; shift <= 16; shift += 8) {
					int span = span(samples, boxes[i][0], boxes[i][1], shift);
					if (span > widest) {
						widest = span;
						chosen = i;
						chosenShift = shift;
					}
				}
			}
			if (chosen < 0) {
				break;
			}
			int start = boxes[chosen][0];
			int end = boxes[chosen][1];
			sortByChannel(samples, start, end, chosenShift);
			int middle = (start + end) / 2;
			boxes[chosen] = new int[] { start, middle };
			boxes[boxCount++] = new int[] { middle, end };
		}
		int[] palette = new int[boxCount];
		for (int i = 0; i < boxCount; i++) {
			long r = 0, g = 0, b = 0;
			int n = Math.max(1, boxes[i][1] - boxes[i][0]);
			for (int j = boxes[i][0]; j < boxes[i][1]; j++) {
				r += (samples[j] >> 16) & 0xff;
				g += (samples[j] >> 8) & 0xff;
				b += samples[j] & 0xff;
			}
			palette[i] = (int) ((r / n) << 16 | (g / n) << 8 | (b / n));
		}
		return palette;
	}

	private static int span(int[] values, int start, int end, int shift) {
		int min = 255, max = 0;
		for (int i = start; i < end; i++) {
			int c = (values[i] >> shift) & 0xff;
			min = Math.min(min, c);
			max = Math.max(max, c);
		}
		return max - min;
	}

	private static void sortByChannel(int[] values, int start, int end, int shift) {
		long[] keyed = new long[end - start];
		for (int i = start; i < end; i++) {
			keyed[i - start] = ((long) ((values[i] >> shift) & 0xff) << 24) | values[i];
		}
		Arrays.sort(keyed);
		for (int i = start; i < end; i++) {
			values[i] = (int) (keyed[i - start] & 0xffffff);
		}
	}

	/** Variable-length-code LZW of the colour indices, in data sub-blocks. */
	private void writeImageData(byte[] indices, int minCodeSize) throws IOException {
		out.write(minCodeSize);
		BitWriter writer = new BitWriter();
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int next = end + 1;
		// table[prefix << 8 | index] = code + 1 of the string prefix + index; 0 when absent
		int[] table = new int[MAX_CODES << 8];
		int[] used = new int[MAX_CODES];
		int usedCount = 0;

		writer.write(clear, codeSize);
		int prefix = indices.length > 0 ? indices[0] & 0xff : 0;
		for (int i = 1; i < indices.length; i++) {
			int k = indices[i] & 0xff;
			int key = (prefix << 8) | k;
			if (table[key] != 0) {
				prefix = table[key] - 1;
				continue;
			}
			writer.write(prefix, codeSize);
			if (next >= (1 << codeSize) && codeSize < 12) {
				codeSize++;
			}
			if (next < MAX_CODES) {
				table[key] = next + 1;
				used[usedCount++] = key;
				next++;
			} else {
				writer.write(clear, codeSize);
				for (int j = 0; j < usedCount; j++) {
					table[used[j]] = 0;
				}
				usedCount = 0;
				next = end + 1;
				codeSize = minCodeSize + 1;
			}
			prefix = k;
		}
		writer.write(prefix, codeSize);
		if (next >= (1 << codeSize) && codeSize < 12) {
			codeSize++;
		}
		writer.write(end, codeSize);
		writer.finish();
	}

	/** Packs codes low bit first into data sub-blocks of at most 255 bytes. */
	private class BitWriter {
		private final byte[] block = new byte[255];
		private int blockLength = 0;
		private int bits = 0;
		private int bitCount = 0;

		void write(int code, int size) throws IOException {
			bits |= code << bitCount;
			bitCount += size;
			while (bitCount >= 8) {
				addByte(bits & 0xff);
				bits >>>= 8;
				bitCount -= 8;
			}
		}

		private void addByte(int b) throws IOException {
			block[blockLength++] = (byte) b;
			if (blockLength == 255) {
				flushBlock();
			}
		}

		private void flushBlock() throws IOException {
			if (blockLength > 0) {
				out.write(blockLength);
				out.write(block, 0, blockLength);
				blockLength = 0;
			}
		}

		void finish() throws IOException {
			if (bitCount > 0) {
				addByte(bits & 0xff);
				bits = 0;
				bitCount = 0;
			}
			flushBlock();
			out.write(0);
		}
	}

	private void writeScreenDescriptor() throws IOException {
		writeShort(width);
		writeShort(height);
		// no global colour table, 8 bits of colour resolution
		out.write(0x70);
		out.write(0);
		out.write(0);
	}

	private void writeLoopExtension() throws IOException {
		out.write(0x21);
		out.write(0xff);
		out.write(11);
		writeString("NETSCAPE2.0");
		out.write(3);
		out.write(1);
		writeShort(repeat);
		out.write(0);
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			out.write((byte) s.charAt(i));
		}
	}
}
