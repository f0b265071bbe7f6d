package com.fenvidor.media.gifmaker.model.cache;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Background task of the bitmap loaders: untyped parameters and result.
 */
public abstract class AsyncLoadTask extends AsyncTask<Object, Void, Object> {

	/** Runs load tasks in parallel. */
	public static final Executor DEFAULT_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
