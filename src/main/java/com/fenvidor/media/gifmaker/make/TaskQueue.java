/*
 * First-in, first-out list of waiting tasks that MakeManager's thread draws from. takeNext checks
 * once a second and hands out a task only while the manager has no active task, so tasks run one
 * at a time.
 */
package com.fenvidor.media.gifmaker.make;

import java.util.LinkedList;
import java.util.Queue;

class TaskQueue {
    final MakeManager manager;
    private Queue<GifMakeTask> queue;

    public TaskQueue(MakeManager manager) {
        this.manager = manager;
        queue = new LinkedList<GifMakeTask>();
    }

    public void enqueue(GifMakeTask task) {
        queue.offer(task);
    }

    public GifMakeTask takeNext() {
        GifMakeTask localMPTask = null;

        while (true) {
            if (manager.activeTasks.size() < 1) {
                localMPTask = queue.poll();
                if (localMPTask != null) {
                    break;
                }
            }

            // With selfStopped set and no queued, running or paused task, null is returned and the
            // manager's loop ends.
            if (manager.selfStopped && manager.getTotalCount() == 0) {
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return localMPTask;
    }

    public GifMakeTask getAt(int index) {
        // An index past the end gives null; a negative one throws from LinkedList.get.
        if (index >= size()) {
            return null;
        }
        return ((LinkedList<GifMakeTask>) queue).get(index);
    }

    public int size() {
        return queue.size();
    }

    public boolean remove(GifMakeTask task) {
        return queue.remove(task);
    }
}
