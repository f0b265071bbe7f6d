/*
 * Binder interface that queues make tasks by url and reports when a task starts, pauses or is
 * removed.
 */
package com.fenvidor.media.gifmaker.make;

import android.os.Bundle;
import android.os.IInterface;

public interface IMakeService extends IInterface   {

    void startQueue();

    void onTaskStarted(String url);

    void addTask(String url, Bundle extras);

    void onTaskPaused(String url);

    void onTaskRemoved(String url);

}
