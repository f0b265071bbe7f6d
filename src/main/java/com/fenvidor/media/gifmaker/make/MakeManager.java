/*
 * Runs GifMakeTask objects on its own thread, one at a time, keeping them in three places: a
 * TaskQueue of waiting tasks, activeTasks for the task handed out, and pausedTasks. Callers add,
 * pause, requeue and remove tasks by source path, while run() takes the next task from the queue,
 * which gives one out only when activeTasks is empty. Each task reports back through a
 * ManagerTaskListener, whose finish and error handlers drop the task from activeTasks and from
 * MakeStore at the same index. Changes reach listeners as broadcasts on the Make_Action intent,
 * told apart by a type extra.
 */
package com.fenvidor.media.gifmaker.make;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.make.MakeStore;
import com.fenvidor.media.gifmaker.util.FileUtil;
import com.fenvidor.media.gifmaker.util.Logger;
import com.fenvidor.media.gifmaker.util.Storage;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MakeManager extends Thread {
    /**
     * Keeps run() looping; startQueue sets it and stopAll clears it.
     */
    private Boolean running = false;
    /**
     * When true, TaskQueue.takeNext returns null once the total count is zero, which ends run();
     * it also decides whether run() kills the process.
     */
    Boolean selfStopped = false;
    Context context;
    private TaskQueue queue;
    /**
     * Read by TaskQueue and ManagerTaskListener; a task's index here is also its slot in
     * MakeStore.
     */
    List<GifMakeTask> activeTasks;
    /**
     * Holds only fresh copies made by moveToPaused; they count toward the total but hasTask does
     * not search them.
     */
    private List<GifMakeTask> pausedTasks;

    public MakeManager(Context context) {
        this.context = context;
        this.queue = new TaskQueue(this);
        this.activeTasks = new ArrayList<GifMakeTask>();
        this.pausedTasks = new ArrayList<GifMakeTask>();
    }

    /**
     * Starts the worker thread only if it is not alive, so repeated calls just reset the flags; a
     * type 8 broadcast follows.
     */
    public synchronized void startQueue() {
        running = true;
        selfStopped = false;

        if (!isAlive()) {
            start();
        }
        loadSavedTasks();
        Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
        intent.putExtra("type", 8);
        this.context.sendBroadcast(intent);

    }

    public synchronized void setSelfStopped(boolean sopped) {
        selfStopped = sopped;
    }

    /**
     * The flags are set before clearAll empties every list, so takeNext sees selfStopped with a
     * zero total and run() ends.
     */
    public void stopAll() {
        selfStopped = true;
        running = false;
        clearAll();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        super.run();
        GifMakeTask localMPTask;
        // Each pass blocks in takeNext until a task can run; null means nothing is left after a
        // self-stop.
        while (running) {
            localMPTask = queue.takeNext();

            if (localMPTask == null) {
                break;
            }

            // The task is added under the manager's lock, the same lock held by pause, remove and
            // finish, and before it starts, so its callbacks find it in the list.
            synchronized (this) {
                activeTasks.add(localMPTask);
            }
            localMPTask.start();
            // Set after every start, so once the queue runs dry the loop ends unless startQueue
            // resets the flag.
            selfStopped = true;
        }
        // check stop service
        Intent intent = new Intent(
                "com.fenvidor.media.gifmaker.make.IMakeService");
        // Reached when running is cleared or takeNext gives null; the service is stopped in either
        // case.
        intent.setClass(context, MakeService.class);
        context.stopService(intent);

        Logger.logInfo(
                "MakeManager",
                " MakeService MakeManager run " + Process.myPid()
                        + " isSelfStop " + selfStopped);

        // The process is killed only after a self-stop and only when AppHelper.isCacheUsed reports
        // false.
        if (selfStopped && !AppHelper.isCacheUsed(context)) {
            Process.killProcess(Process.myPid());
        }
    }

    public void loadSavedTasks() {
        List<String> urls = MakeStore.listTasks(this.context);
        if (urls.size() >= 0) {
            for (int i = 0; i < urls.size(); i++) {
            }
        }
    }

    /**
     * Shows a toast and returns when external storage is missing or not read-write, or when 100
     * tasks are already held. Otherwise it queues a new task for sourcePath, replacing any
     * existing one.
     */
    public void addTask(String sourcePath, Bundle optBundle) {
        if (!Storage.isSdCardAvailable()) {
            Toast.makeText(context, "No SD card", Toast.LENGTH_LONG).show();
            return;
        }

        if (!Storage.isSdCardReadWritable()) {
            Toast.makeText(context, "SD card can not read or write", Toast.LENGTH_LONG).show();
            return;
        }


        // The count spans queued, running and paused tasks: a total of 99 still accepts one more,
        // and 100 refuses.
        if (getTotalCount() >= 100) {
            Toast.makeText(context, "Task list is full", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            if (false) {
                throw (MalformedURLException) null;
            }
            // hasTask looks only at active and queued tasks, so a path held only in pausedTasks is
            // queued again next to its paused copy.
            if (hasTask(sourcePath)) {
                // An active task for the path is cancelled and finished first, so removeTask
                // keeps its source and work files.
                synchronized (this) {
                    for (int i = this.activeTasks.size() - 1; i >= 0; i--) {
                        GifMakeTask active = this.activeTasks.get(i);
                        if ((active != null) && (active.getSourcePath().equals(sourcePath))) {
                            active.cancel();
                            finishTask(active);
                        }
                    }
                }
                removeTask(sourcePath);

                enqueueTask(createTask(sourcePath, optBundle));
            } else {
                enqueueTask(createTask(sourcePath, optBundle));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void enqueueTask(GifMakeTask task) {
        // Listeners hear of the task as not paused before the worker thread can take it.
        broadcastTaskState(task.getSourcePath(), task.getWorkPath(), false);

        queue.enqueue(task);

        isAlive();
    }

    private void broadcastTaskState(String path, String workPath,
            boolean isPaused) {
        Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
        intent.putExtra("type", 6);
        intent.putExtra("url", path);
        intent.putExtra("workPath", workPath);
        intent.putExtra("is_paused", isPaused);
        this.context.sendBroadcast(intent);
    }

    /**
     * Active tasks report their cancelled flag as the paused state, queued tasks report false and
     * paused tasks true. A type 8 broadcast ends the list.
     */
    public void broadcastAllTasks() {
        for (int i = 0; i < activeTasks.size(); i++) {
            GifMakeTask task = activeTasks.get(i);
            broadcastTaskState(task.getSourcePath(), task.getWorkPath(),
                    task.isCancelled());
        }
        for (int i = 0; i < queue.size(); i++) {
            GifMakeTask task = queue.getAt(i);
            broadcastTaskState(task.getSourcePath(), task.getWorkPath(), false);
        }
        for (int i = 0; i < pausedTasks.size(); i++) {
            GifMakeTask task = pausedTasks.get(i);
            broadcastTaskState(task.getSourcePath(), task.getWorkPath(), true);
        }
        Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
        intent.putExtra("type", 8);
        this.context.sendBroadcast(intent);
    }

    /**
     * Checks active tasks, then queued ones, comparing source paths with equals; pausedTasks is
     * not searched.
     */
    public boolean hasTask(String path) {
        boolean result = false;
        for (int i = 0; i < this.activeTasks.size(); i++) {
            if (this.activeTasks.get(i).getSourcePath().equals(path)) {
                result = true;
                break;
            }
        }
        if (!result) {
            for (int i = 0; i < this.queue.size(); i++) {
                if (this.queue.getAt(i).getSourcePath().equals(path)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public int getQueueSize() {
        return this.queue.size();
    }

    public int getRunningCount() {
        return this.activeTasks.size();
    }

    public int getPausedCount() {
        return this.pausedTasks.size();
    }

    public int getTotalCount() {
        int result = getQueueSize();
        result += getRunningCount();
        result += getPausedCount();

        return result;
    }

    /**
     * Every active task with this source path is cancelled and replaced by a paused copy.
     */
    public synchronized void pauseTask(String path) {
        for (int i = 0; i < this.activeTasks.size(); i++) {
            GifMakeTask localMPTask = this.activeTasks.get(i);
            if ((localMPTask != null) && (localMPTask.getSourcePath().equals(path))) {
                moveToPaused(localMPTask);
            }
        }
    }

    /**
     * Active tasks are cancelled and also removed from the queue, then all three lists are emptied
     * and MakeStore is cleared; no broadcast reports this.
     */
    public synchronized void clearAll() {
        for (int i = this.activeTasks.size() - 1; i >= 0; i--) {
            GifMakeTask localMPTask = this.activeTasks.get(i);
            this.queue.remove(localMPTask);
            localMPTask.cancel();
        }
        this.activeTasks.clear();

        for (int i = this.queue.size() - 1; i >= 0; i--) {
            GifMakeTask task = this.queue.getAt(i);
            this.queue.remove(task);
        }

        for (int i = this.pausedTasks.size() - 1; i >= 0; i--) {
            GifMakeTask task = this.pausedTasks.get(i);
            this.pausedTasks.remove(task);
        }
        MakeStore.clear(this.context);
    }

    /**
     * An active match loses its source file, work file and thumbnail, is cancelled and dropped,
     * and the method returns. Queued and paused matches are only dropped from their lists.
     */
    public synchronized void removeTask(String path) {
        for (int i = 0; i < this.activeTasks.size(); i++) {
            GifMakeTask localMPTask = this.activeTasks.get(i);
            if ((localMPTask != null) && (localMPTask.getSourcePath().equals(path))) {
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }

                file = new File(localMPTask.getWorkPath());
                if(file.exists()){
                    file.delete();
                }

                File thumbDir = new File(
                        GifApp.getBaseDir() + "/work/.thumbnail");
                String fileNoExt = FileUtil.getFileNameWithoutExtension(localMPTask.getWorkPath());
                if (fileNoExt != null) {
                    File thubFile = new File(thumbDir, fileNoExt + ".jpg");
                    if (thubFile.exists()) {
                        thubFile.delete();
                    }

                    localMPTask.cancel();
                    // The store entry goes by index before the list entry, unannounced:
                    // finishTask would broadcast the deleted task as finished.
                    MakeStore.removeAt(this.context, this.activeTasks.indexOf(localMPTask));
                    this.activeTasks.remove(localMPTask);
                    return;
                }
            }
        }
        for (int i = 0; i < this.queue.size(); i++) {
            GifMakeTask localMPTask = this.queue.getAt(i);
            if ((localMPTask != null) && (localMPTask.getSourcePath().equals(path))) {
                this.queue.remove(localMPTask);
            }
        }
        for (int i = 0; i < this.pausedTasks.size(); i++) {
            GifMakeTask localMPTask = this.pausedTasks.get(i);
            if ((localMPTask != null) && (localMPTask.getSourcePath().equals(path))) {
                this.pausedTasks.remove(localMPTask);
            }
        }
    }

    /**
     * Moves every paused task with this source path to the tail of the queue, with no broadcast.
     */
    public synchronized void requeueTask(String path) {
        for (int i = 0; i < this.pausedTasks.size(); i++) {
            GifMakeTask localMPTask = this.pausedTasks.get(i);
            if ((localMPTask != null) && (localMPTask.getSourcePath().equals(path))) {
                requeuePausedTask(localMPTask);
            }
        }
    }

    /**
     * The old task is cancelled and removed from activeTasks, and a new GifMakeTask built from its
     * source path and extras goes to pausedTasks.
     */
    private synchronized void moveToPaused(GifMakeTask task) {
        if (null != task) {
            task.cancel();
            String taskPath = task.getSourcePath();
            Bundle optBundle = task.getExtras();
            try {
                if (false) {
                    throw (MalformedURLException) null;
                }
                this.activeTasks.remove(task);
                GifMakeTask mpTask = createTask(taskPath, optBundle);
                this.pausedTasks.add(mpTask);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void requeuePausedTask(GifMakeTask task) {
        if (null != task) {
            this.pausedTasks.remove(task);
            this.queue.enqueue(task);
        }
    }

    /**
     * Acts only on a task still in activeTasks, so a second call, or a call for a removed task,
     * does nothing.
     */
    synchronized void finishTask(GifMakeTask task) {
        if (this.activeTasks.contains(task)) {
            // The store slot is looked up by the task's index before the task leaves the list,
            // which keeps the later indexes aligned.
            MakeStore.removeAt(this.context,
                    this.activeTasks.indexOf(task));
            this.activeTasks.remove(task);
            Intent intent = new Intent(
                    "com.fenvidor.media.gifmaker.Make_Action");
            // Type 1 carries the source path and the task's resultUri to listeners.
            intent.putExtra("type", 1);
            intent.putExtra("url", task.getSourcePath());
            intent.putExtra("resultUri", task.getResultUri());
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * Each task gets its own ManagerTaskListener bound to this manager, which routes the task's
     * events back here.
     */
    private GifMakeTask createTask(String taskPath, Bundle optBundle) {
        ManagerTaskListener taskListener = new ManagerTaskListener(this);
        GifMakeTask task = new GifMakeTask(this.context, taskPath,
                optBundle, taskListener);
        return task;
    }
}
