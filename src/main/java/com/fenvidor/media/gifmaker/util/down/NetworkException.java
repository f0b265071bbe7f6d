/*
 * Subtype of DownloadException that adds no state, so callers can catch it separately by type.
 */
package com.fenvidor.media.gifmaker.util.down;

public class NetworkException extends DownloadException{

	public NetworkException(String detailMessage) {
		super(detailMessage);
	}

}
