/*
 * Checked exception that DefaultRetryPolicy.retry throws once retryCount exceeds maxRetries.
 */
package com.fenvidor.media.gifmaker.download.retry;

public class RetryException extends Exception {
	
    public RetryException() {
    	super("Maximum retry exceeded");
    }
    
}
