/*
 * Decode record for one thread as kept by BitmapManager. state starts as ALLOW, and options holds
 * the decode options currently in use.
 */
package com.fenvidor.media.gifmaker.util;

import android.graphics.BitmapFactory;

class ThreadState {
  public ThreadDecodeState state = ThreadDecodeState.ALLOW;

  public BitmapFactory.Options options;

  @Override
  public String toString() {
    String s;
    if (state == ThreadDecodeState.CANCEL) {
      s = "Cancel";
    } else if (state == ThreadDecodeState.ALLOW) {
      s = "Allow";
    } else {
      // Reached only when state is null.
      s = "?";
    }
    s = "thread state = " + s;
    s += ", options = " + options;
    return s;
  }
}
