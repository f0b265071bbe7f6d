/*
 * RandomAccessFile that reports to its DownloadTask the running total of bytes written through
 * write(byte[], int, int), after each such write.
 */
package com.fenvidor.media.gifmaker.util.down;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class ProgressRandomAccessFile extends RandomAccessFile{
	
	private int bytesWritten = 0;
	
	final DownloadTask task;
	
	public ProgressRandomAccessFile(DownloadTask task, File f, String mode) throws FileNotFoundException {
		super(f, mode);
		this.task = task;
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		super.write(buffer, offset, count);
		// The total is cumulative: writes of 4096 and then 1000 bytes publish 4096 and then 5096.
		this.bytesWritten += count;
		this.task.publishProgress(bytesWritten);
	}
}
