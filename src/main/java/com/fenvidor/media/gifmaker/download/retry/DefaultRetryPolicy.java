package com.fenvidor.media.gifmaker.download.retry;

public class DefaultRetryPolicy implements RetryPolicy {

    /** The current timeout. */
	private int currentTimeout;

    /** The number of retries that have been attempted so far. */
	private int retryCount;

    /** The maximum number of retries. */
	private final int maxRetries;

    /** The backoff multiplier for the policy. */
	private final float backoffMultiplier;

    /** Constructs a new retry policy using the default timeouts. */
	public DefaultRetryPolicy() {
		this(5000, 1, 1.0f);
	}

	/**
     * Constructs a new retry policy.
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxNumRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		this.currentTimeout = initialTimeoutMs;
		this.maxRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	@Override
	public int getCurrentTimeout() {
		return currentTimeout;
	}

	@Override
	public void retry() throws RetryException {
		retryCount ++;
		// The timeout grows by timeout times multiplier, truncated to int: with the defaults, 5000
		// becomes 10000 on the first retry.
		currentTimeout += (currentTimeout * backoffMultiplier);
        if (!isRetryAllowed()) {
            throw new RetryException();
        }
	}
	
    protected boolean isRetryAllowed() {
        // The count is raised before this check, so maxRetries retries pass and the next one
        // throws; the default of 1 allows exactly one retry.
        return retryCount <= maxRetries;
    }

}
