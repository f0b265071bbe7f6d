/*
 * Connects each GifMakeTask to its MakeManager. Progress becomes a type 0 broadcast with the
 * progress and estimated time, pause records the task in MakeStore, and finish goes to finishTask.
 * An error removes the task and sends a type 9 broadcast.
 */
package com.fenvidor.media.gifmaker.make;

import android.content.Intent;

import com.fenvidor.media.gifmaker.make.MakeStore;

class ManagerTaskListener implements TaskListener {
    final MakeManager manager;

    ManagerTaskListener(MakeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(GifMakeTask task) {

        String info = task.getCreatedTime() + "kbps" + " | "
                + task.getTotalTime() + " / " + task.getSaveElapsed();

        Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
        intent.putExtra("type", 0);
        intent.putExtra("url", task.getSourcePath());
        intent.putExtra("process_progress", task.getProgress());
        intent.putExtra("extra_time", task.getEstimatedTime());
        this.manager.context.sendBroadcast(intent);
    }

    @Override
    public void onPaused(GifMakeTask task) {
        // The task's index in activeTasks doubles as its MakeStore slot; a task not in the list
        // gives -1.
        MakeStore.setPaused(this.manager.context,
                this.manager.activeTasks.indexOf(task), task.getSourcePath());
    }

    @Override
    public void onFinished(GifMakeTask task) {
        manager.finishTask(task);
    }

    @Override
    public void onError(GifMakeTask task, Throwable throwable) {
        // The store entry is removed by index before the list entry, because removing the list
        // entry first would shift or lose that index.
        if (this.manager.activeTasks.contains(task)) {
            MakeStore.removeAt(this.manager.context, this.manager.activeTasks.indexOf(task));
            this.manager.activeTasks.remove(task);
        }

        Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
        intent.putExtra("type", 9);
        intent.putExtra("url", task.getSourcePath());
        // error_info is left out when no throwable is given.
        if (throwable != null) {
            intent.putExtra("error_info", throwable.getMessage());
        }
        this.manager.context.sendBroadcast(intent);
    }
}
