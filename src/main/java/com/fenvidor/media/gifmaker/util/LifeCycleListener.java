/*
 * Receives create, start, stop and destroy events, each with its MonitoredActivity.
 */
package com.fenvidor.media.gifmaker.util;

public interface LifeCycleListener {
    void onCreated(MonitoredActivity activity);
    void onStarted(MonitoredActivity activity);
    void onStopped(MonitoredActivity activity);
    void onDestroyed(MonitoredActivity activity);
}
