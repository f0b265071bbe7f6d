/*
 * Subtype of DownloadException that adds no state, so callers can catch it separately by type.
 */
package com.fenvidor.media.gifmaker.util.down;

public class StorageException extends DownloadException{

	public StorageException(String detailMessage) {
		super(detailMessage);
	}

}
