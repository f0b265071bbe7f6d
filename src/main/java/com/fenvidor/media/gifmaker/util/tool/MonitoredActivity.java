/*
 * Lets other objects follow an activity's lifecycle by registering listeners that are called after
 * each of the base create, start, stop and destroy steps. Listeners are kept in registration order
 * and each callback passes the activity itself.
 */
package com.fenvidor.media.gifmaker.util.tool;

import android.os.Bundle;

import com.fenvidor.media.gifmaker.BaseActivity;

import java.util.ArrayList;

/**
 * ActivityLifecycle 监听
 *
 */
public abstract class MonitoredActivity extends BaseActivity {

    /**
     * Callbacks run in insertion order, and the same listener added twice is called twice. A
     * listener must not add or remove listeners from inside a callback, because the for-each loops
     * would then throw ConcurrentModificationException.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public void addLifecycleListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public interface LifecycleListener {
        public void onCreated(MonitoredActivity activity);

        public void onDestroyed(MonitoredActivity activity);

        public void onStarted(MonitoredActivity activity);

        public void onStopped(MonitoredActivity activity);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The base class handles the event first, so listeners always see an activity whose own
        // onCreate has already run; the other three callbacks keep the same order.
        super.onCreate(bundle);
        for (LifecycleListener listener : listeners) {
            listener.onCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onStopped(this);
        }
    }

}
