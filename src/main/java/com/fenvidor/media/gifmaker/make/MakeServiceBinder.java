/*
 * Binder that forwards startQueue and addTask to the service's MakeManager; the three task event
 * callbacks are accepted and ignored.
 */
package com.fenvidor.media.gifmaker.make;

import android.os.Bundle;

class MakeServiceBinder extends MakeServiceStub {
    final MakeService service;

    MakeServiceBinder(MakeService mp) {
        this.service = mp;
    }

    @Override
    public void startQueue() {
        this.service.manager.startQueue();
    }

    @Override
    public void addTask(String path, Bundle optBundle) {
        this.service.manager.addTask(path, optBundle);
    }

    @Override
    public void onTaskStarted(String path) {
    }

    @Override
    public void onTaskPaused(String path) {
    }

    @Override
    public void onTaskRemoved(String path) {
    }
}
