package com.fenvidor.media.gifmaker.util.down.a;

/**
 * Checked base type for download failures.
 */
public class DownloadException extends Exception{

	public DownloadException(String detailMessage) {
		super(detailMessage);
	}
}
