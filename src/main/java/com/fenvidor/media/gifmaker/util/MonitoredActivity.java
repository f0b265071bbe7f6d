/*
 * Activity base that relays its create, start, stop and destroy callbacks to registered
 * LifeCycleListeners, each after the superclass method, in registration order.
 */
package com.fenvidor.media.gifmaker.util;

import android.os.Bundle;

import com.fenvidor.media.gifmaker.BaseActivity;

import java.util.ArrayList;

public abstract class MonitoredActivity extends BaseActivity {

  /**
   * Adding a listener twice makes it fire twice, and remove drops one occurrence.
   */
  private final ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

  public MonitoredActivity() {
  }

  public void addLifeCycleListener(LifeCycleListener listener) {
    listeners.add(listener);
  }

  public void removeLifeCycleListener(LifeCycleListener listener) {
    listeners.remove(listener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A callback must not add or remove listeners, or the for-each iterator throws
    // ConcurrentModificationException. Listeners added after onCreate miss it.
    for (LifeCycleListener listener : listeners) {
      listener.onCreated(this);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    for (LifeCycleListener listener : listeners) {
      listener.onDestroyed(this);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    for (LifeCycleListener listener : listeners) {
      listener.onStarted(this);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    for (LifeCycleListener listener : listeners) {
      listener.onStopped(this);
    }
  }
}
