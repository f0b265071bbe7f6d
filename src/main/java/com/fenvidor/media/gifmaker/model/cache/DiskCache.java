package com.fenvidor.media.gifmaker.model.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A size-bounded cache of files in one folder. Each key holds valueCount values, stored as
 * "key.index"; an edit writes "key.index.tmp" files that commit renames into place. When the folder
 * grows past maxSize the least recently read or written entries are deleted. Keys must be valid
 * file names (ImageCache.hashKeyForDisk gives such keys).
 */
public class DiskCache {
	private static final String TEMP_SUFFIX = ".tmp";

	private final File directory;
	private final int appVersion;
	private final int valueCount;
	private final long maxSize;
	private boolean closed = false;

	private DiskCache(File directory, int appVersion, int valueCount, long maxSize) {
		this.directory = directory;
		this.appVersion = appVersion;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		if (maxSize <= 0 || valueCount <= 0) {
			throw new IllegalArgumentException("maxSize and valueCount must be positive");
		}
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		DiskCache cache = new DiskCache(directory, appVersion, valueCount, maxSize);
		// Unfinished edits of an earlier run are dropped.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(TEMP_SUFFIX)) {
					file.delete();
				}
			}
		}
		return cache;
	}

	private File valueFile(String key, int index) {
		return new File(directory, key + "." + index);
	}

	private void checkNotClosed() {
		if (closed) {
			throw new IllegalStateException("cache is closed");
		}
	}

	/** The stored values of key, or null when key has none. */
	public synchronized DiskCacheSnapshot get(String key) throws IOException {
		checkNotClosed();
		InputStream[] ins = new InputStream[valueCount];
		long now = System.currentTimeMillis();
		try {
			for (int i = 0; i < valueCount; i++) {
				File file = valueFile(key, i);
				ins[i] = new FileInputStream(file);
				file.setLastModified(now);
			}
		} catch (FileNotFoundException e) {
			for (InputStream in : ins) {
				if (in != null) {
					in.close();
				}
			}
			return null;
		}
		return new DiskCacheSnapshot(ins);
	}

	public synchronized DiskCacheEditor edit(String key) throws IOException {
		checkNotClosed();
		return new DiskCacheEditor(key);
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	/** Deletes old entries until the folder holds at most maxSize bytes. */
	public synchronized void flush() throws IOException {
		checkNotClosed();
		trimToSize();
	}

	public synchronized void close() throws IOException {
		if (!closed) {
			trimToSize();
			closed = true;
		}
	}

	/** Deletes every entry; the cache stays open. */
	public synchronized void clear() throws IOException {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.delete()) {
					throw new IOException("cannot delete " + file);
				}
			}
		}
	}

	private void trimToSize() {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		if (size <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File file : files) {
			if (size <= maxSize) {
				break;
			}
			if (!file.getName().endsWith(TEMP_SUFFIX)) {
				long length = file.length();
				if (file.delete()) {
					size -= length;
				}
			}
		}
	}

	/** The values of one entry, open for reading. */
	public static class DiskCacheSnapshot {
		private final InputStream[] ins;

		DiskCacheSnapshot(InputStream[] ins) {
			this.ins = ins;
		}

		/** A FileInputStream over value index. */
		public InputStream getInputStream(int index) {
			return ins[index];
		}
	}

	/** Drops an unfinished entry after a failed write; a null editor is ignored. */
	static void abortQuietly(DiskCacheEditor editor) {
		if (editor != null) {
			try {
				editor.abort();
			} catch (Exception e) {
			}
		}
	}

	/** Writes the values of one entry; commit makes them visible, abort drops them. */
	public class DiskCacheEditor {
		private final String key;

		DiskCacheEditor(String key) {
			this.key = key;
		}

		private File tempFile(int index) {
			return new File(directory, key + "." + index + TEMP_SUFFIX);
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return new FileOutputStream(tempFile(index));
		}

		public void commit() throws IOException {
			synchronized (DiskCache.this) {
				for (int i = 0; i < valueCount; i++) {
					File temp = tempFile(i);
					File target = valueFile(key, i);
					if (!temp.exists()) {
						// a value left unwritten keeps the entry incomplete: drop it
						abort();
						return;
					}
					target.delete();
					if (!temp.renameTo(target)) {
						throw new IOException("cannot rename " + temp);
					}
				}
				trimToSize();
			}
		}

		public void abort() throws IOException {
			for (int i = 0; i < valueCount; i++) {
				tempFile(i).delete();
			}
		}
	}
}
