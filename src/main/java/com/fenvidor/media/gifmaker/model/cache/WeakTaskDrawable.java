package com.fenvidor.media.gifmaker.model.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A BitmapDrawable that keeps a weak reference to the task that will
 * eventually populate it.
 */
class WeakTaskDrawable extends BitmapDrawable
{
  /**
   * Weak, so a drawable still shown in a view never keeps a finished or dropped task alive.
   */
  private final WeakReference<BitmapLoadTask> taskRef;

  public WeakTaskDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task)
  {
    super(res, bitmap);
    taskRef = new WeakReference<>(task);
  }

  /**
   * Returns null once the task has been garbage collected.
   */
  public BitmapLoadTask getTaskRef()
  {
    return taskRef.get();
  }
}
