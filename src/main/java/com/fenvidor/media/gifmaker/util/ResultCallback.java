/*
 * Generic callback with a typed success result, a failure Throwable and free-form progress values.
 */
package com.fenvidor.media.gifmaker.util;

public interface ResultCallback<T> {

  public void onSuccess(T result);

  public void onFailure(Throwable t);

  public void onProgress(Object... progress);
}
