package com.fenvidor.media.gifmaker.model.cache;

import android.os.AsyncTask;

/**
 * Background task of the frame cache.
 */
public abstract class CacheAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
