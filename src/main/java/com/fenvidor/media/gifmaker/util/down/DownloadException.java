/*
 * Checked exception that carries only a message; the other download exceptions here extend it.
 */
package com.fenvidor.media.gifmaker.util.down;

public class DownloadException extends Exception{

	public DownloadException(String detailMessage) {
		super(detailMessage);
	}
}
