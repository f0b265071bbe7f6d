/*
 * Process-wide singleton that lets threads decode bitmaps from file descriptors while keeping a
 * ThreadState for each thread. decodeFile refuses when the options are already cancelled or the
 * calling thread's state is CANCEL, and it stores the thread's options only while the decode runs.
 */
package com.fenvidor.media.gifmaker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileDescriptor;
import java.util.WeakHashMap;

public class BitmapManager {

  /**
   * Keyed weakly by Thread, so an entry can be collected once its thread is.
   */
  private final WeakHashMap<Thread, ThreadState> threadStats = new WeakHashMap<Thread, ThreadState>();
  private static BitmapManager instance = null;

  private BitmapManager() {
  }

  private synchronized ThreadState getThreadState(Thread thread) {
    ThreadState tstate = threadStats.get(thread);
    if (tstate == null) {
      tstate = new ThreadState();
      threadStats.put(thread, tstate);
    }
    return tstate;
  }

  private synchronized void setThreadOptions(Thread thread, BitmapFactory.Options options) {
    getThreadState(thread).options = options;
  }

  /**
   * The thread must already have an entry, or get returns null and the assignment throws. In
   * decodeFile, setThreadOptions has just created one.
   */
  synchronized void clearThreadOptions(Thread thread) {
    threadStats.get(thread).options = null;
  }

  public synchronized boolean canDecode(Thread thread) {
    ThreadState tstate = threadStats.get(thread);
    // A thread with no entry has never been marked, so it may decode.
    if (tstate == null) {
      return true;
    }
    return tstate.state != ThreadDecodeState.CANCEL;
  }

  public static synchronized BitmapManager getInstance() {
    if (instance == null)
      instance = new BitmapManager();
    return instance;
  }

  public Bitmap decodeFile(FileDescriptor fd, BitmapFactory.Options options) {
    if (options.mCancel)
      return null;

    Thread thread = Thread.currentThread();
    if (!canDecode(thread)) {
      Log.d("BitmapManager", "Thread " + thread
          + " is not allowed to decode.");
      return null;
    }

    setThreadOptions(thread, options);
    Bitmap b = BitmapFactory.decodeFileDescriptor(fd, null, options);
    clearThreadOptions(thread);
    return b;
  }
}
