package com.fenvidor.media.gifmaker.download.retry;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {

    /**
     * Returns the current timeout.
     * @return the current timeout
     */
    public int getCurrentTimeout();

    /**
     * Increments the retry count and applies a backoff to the timeout.
     * @throws RetryException if the maximum number of retries is exceeded.
     */
    public void retry() throws RetryException;
}
