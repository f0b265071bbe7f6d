/*
 * Runs GIF-making tasks one at a time on a single background thread, keeping each task in a
 * waiting queue, a running list or a paused list. addTask checks storage and a 100-task limit
 * before queuing, and run() takes tasks through TaskQueue.takeNext and executes them. Each task
 * reports through the listener from createTask, which takes it off the running list and sends
 * "Make_Action" broadcasts. Their "type" extra is 0 for progress, 1 for finished, 6 for state, 8
 * for the end of a listing and 9 for failed. startProcessing must run before any task does.
 */
package com.fenvidor.media.gifmaker.make;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.make.store.ThumbnailStore;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MakeThread extends Thread {
	private static final String TAG = MakeThread.class.getSimpleName();

	/**
	 * Loop flag for run(): set by startProcessing and cleared by stopProcessing. It is checked
	 * once per task, not while takeNext is waiting.
	 */
	private volatile Boolean running = false;
	/**
	 * When true, takeNext gives up and returns null once the waiting, running and paused counts
	 * total zero; run() sets it after each task.
	 */
	private volatile Boolean selfStop = false;

	private String currentUrl = null;

	private TaskQueue taskQueue;
	private List<GifMakeTask> runningTasks;
	private List<GifMakeTask> pausedTasks;

	private Context context;

	public MakeThread(Context base) {
		this.context = base;
		this.taskQueue = new TaskQueue();
		this.runningTasks = Collections.synchronizedList(new ArrayList<GifMakeTask>());
		this.pausedTasks = Collections.synchronizedList(new ArrayList<GifMakeTask>());
	}

	private class TaskQueue {

		private Queue<GifMakeTask> queue;

		public TaskQueue() {
			queue = new LinkedList<GifMakeTask>();
		}

		/**
		 * Polls once a second and takes a task only while the running list is empty. That lasts
		 * until completeTask, onTaskFailed, pauseTask or deleteTask removes the current task.
		 * Returns null only when selfStop is set and no task is left anywhere; an interrupt is
		 * printed and the wait goes on.
		 */
		public GifMakeTask takeNext() {
			GifMakeTask task = null;
			do {
				if (runningTasks.size() < 1) { // only one task runs at a time
					synchronized (this) { task = queue.poll(); }
					if (task != null)
						break;
				}
				if (selfStop && getTotalCount() == 0)
					break;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (true); // continue; until there are more tasks
			return task;
		}

		public synchronized GifMakeTask getAt(int position) {
			if (position >= size()) {
				return null;
			}

			return ((LinkedList<GifMakeTask>) queue).get(position);
		}

		public synchronized void offerTask(GifMakeTask task) {
			queue.offer(task);
		}

		public synchronized int size() {
			return queue.size();
		}

		public synchronized boolean removeTask(GifMakeTask task) {
			return queue.remove(task);
		}
	}

	/**
	 * Listeners hear of the task as waiting (type 6, not paused) before it enters the queue.
	 */
	private void enqueueTask(GifMakeTask task) {
		broadcastState(task.getSourcePath(), task.getWorkPath(), false);

		taskQueue.offerTask(task);

		if (!isAlive()) {
		}
	}

	private void broadcastState(String url, String workPath, boolean paused) {
		Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
		intent.putExtra("type", 6);
		intent.putExtra("url", url);
		intent.putExtra("workPath", workPath);
		intent.putExtra("is_paused", paused);
		context.sendBroadcast(intent);
	}

	/**
	 * The listener ties the task's events to this thread's lists. A finish goes through
	 * completeTask. A failure takes the task off the running list and the store, then broadcasts
	 * type 9 with the cause's message when there is one.
	 */
	private GifMakeTask createTask(String url, Bundle extra) {
		MakeTaskListener taskListener = new MakeTaskListener() {

			@Override
			public void onTaskUpdated(GifMakeTask task) {
				AppLogger.info(TAG, " updateProcess  ");

				Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
				intent.putExtra("type", 0);
				intent.putExtra("url", task.getSourcePath());
				intent.putExtra("process_progress", task.getProgress());
				intent.putExtra("extra_time", task.getRemainingTime());
				context.sendBroadcast(intent);
			}

			@Override
			public void onTaskQueued(GifMakeTask task) {
				// The thumbnail store is keyed by the task's position in the running list; indexOf
				// gives -1 when the task is not in that list.
				ThumbnailStore.add(context, runningTasks.indexOf(task), task.getSourcePath());
			}

			@Override
			public void onTaskFinished(GifMakeTask task) {
				completeTask(task);
			}

			@Override
			public void onTaskFailed(GifMakeTask task, Throwable cause) {
				if (runningTasks.contains(task)) {
					// The index is read before removal, since afterwards the task is no longer in
					// the list.
					ThumbnailStore.remove(context, runningTasks.indexOf(task));
					runningTasks.remove(task);
				}

				Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
				intent.putExtra("type", 9);
				intent.putExtra("url", task.getSourcePath());
				if (null != cause)
					intent.putExtra("error_info", cause.getMessage());
				context.sendBroadcast(intent);

			}
		};

		GifMakeTask task = new GifMakeTask(context, url, extra, taskListener);

		return task;

	}

	/**
	 * Runs under the thread's lock. The parked replacement carries the same url and extras, so
	 * resumeTask later queues this fresh object.
	 */
	private synchronized void pauseTask(GifMakeTask task) {
		if (null != task) {
			task.onCancelled();
			String url = task.getSourcePath();
			Bundle bundle = task.getExtras();
			runningTasks.remove(task);
			// a cancelled task cannot run again, so a fresh one is parked
			task = createTask(url, bundle);
			pausedTasks.add(task);
		}
	}

	private synchronized void resumeTask(GifMakeTask task) {
		if (null != task) {
			pausedTasks.remove(task);
			taskQueue.offerTask(task);
		}
	}

	private synchronized void completeTask(GifMakeTask task) {
		// Acting only on tasks still in the running list makes a second call for the same task do
		// nothing, so a task is never announced as finished twice.
		if (runningTasks.contains(task)) {
			ThumbnailStore.remove(context, runningTasks.indexOf(task));
			runningTasks.remove(task);

			Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
			intent.putExtra("type", 1);
			intent.putExtra("url", task.getSourcePath());
			intent.putExtra("resultUri", task.getResultUri());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * running is set before start() so the loop's first check passes, and selfStop is cleared so
	 * takeNext waits for work instead of returning null.
	 */
	public synchronized void startProcessing() {
		running = true;
		selfStop = false;
		if (!isAlive()) {
			start();
		}

		restoreTasks();

		final Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
		intent.putExtra("type", 8);
		context.sendBroadcast(intent);
	}

	public void addTask(String url, Bundle bundle) {
		// The checks run in this order, and each failure shows a toast and drops the request.
		if (!StorageUtil.isExternalStorageReady()) {
			Toast.makeText(context, "No SD card", Toast.LENGTH_LONG).show();
			return;
		}

		if (!StorageUtil.isExternalStorageMounted()) {
			Toast.makeText(context, "SD card can not read or write", Toast.LENGTH_LONG).show();
			return;
		}

		// The limit of 100 counts waiting, running and paused tasks together.
		if (getTotalCount() >= 100) {
			Toast.makeText(context, "Task list is full", Toast.LENGTH_LONG).show();
			return;
		}

		if (containsTask(url)) {
			// A running task is cancelled and completed first, so deleteTask keeps its files.
			synchronized (this) {
				// Walked from the end because completeTask removes each match from the list.
				for (int i = runningTasks.size() - 1; i >= 0; i--) {
					GifMakeTask task = runningTasks.get(i);
					if (null != task && task.getSourcePath().equals(url)) {
						task.onCancelled();
						completeTask(task);
					}
				}
			}
			// Clears any waiting and paused copies of the url before the new task is queued.
			deleteTask(url);
			enqueueTask(createTask(url, bundle));
		} else {
			enqueueTask(createTask(url, bundle));
		}
	}

	public synchronized void setSelfStop(boolean selfStop) {
		this.selfStop = selfStop;
	}

	/**
	 * Only the running list and the waiting queue are searched, so a url that is only paused gives
	 * false.
	 */
	public boolean containsTask(String url) {
		boolean containsTask = false;

		for (int i = 0; i < runningTasks.size(); i++) {
			GifMakeTask task = runningTasks.get(i);
			if (task.getSourcePath().equals(url))
				return true;
		}

		for (int i = 0; i < taskQueue.size(); i++) {
			GifMakeTask task = taskQueue.getAt(i);
			if (task.getSourcePath().equals(url))
				return true;
		}
		return containsTask;
	}

	public void stopProcessing() {
		// Both flags change first so run() leaves its loop. clearAll then empties the queue and
		// the paused list, which leaves pauseAll only running tasks to cancel and park as fresh
		// copies.
		selfStop = true;
		running = false;
		clearAll();
		pauseAll();
	}

	public synchronized void pauseTasksByUrl(String dataUri) {
		for (int i = 0; i < runningTasks.size(); i++) {
			GifMakeTask task = runningTasks.get(i);
			if (null != task && task.getSourcePath().equals(dataUri)) {
				pauseTask(task);
			}
		}
	}

	/**
	 * Only the first running match has files removed: the source path itself, its work file, and
	 * the work file's .png thumbnail under the work dir. The method then returns. Waiting and
	 * paused matches are only dropped from their collections.
	 */
	public synchronized void deleteTask(String dataUri) {
		for (int i = 0; i < runningTasks.size(); i++) {
			GifMakeTask task = runningTasks.get(i);
			if (null != task && task.getSourcePath().equals(dataUri)) {
				File file = new File(dataUri);
				if (file.exists())
					file.delete();

				file = new File(task.getWorkPath());
				if (file.exists())
					file.delete();

				file = new File(GifApp.getWorkDir() + "/.thumbnail");
				String fileName = FileUtil.getFileNameWithoutExtension(task.getWorkPath());
				if (null != fileName) {
					file = new File(file, fileName + ".png");
					if (file.exists())
						file.delete();

					// A deleted task is taken off the thumbnail store and the list unannounced:
					// completeTask would broadcast it as finished.
					task.onCancelled();
					ThumbnailStore.remove(context, runningTasks.indexOf(task));
					runningTasks.remove(task);
					return;
				}
			}
		}

		for (int i = 0; i < taskQueue.size(); i++) {
			GifMakeTask task = taskQueue.getAt(i);
			if (null != task && task.getSourcePath().equals(dataUri)) {
				taskQueue.removeTask(task);
			}
		}

		for (int i = 0; i < pausedTasks.size(); i++) {
			GifMakeTask task = pausedTasks.get(i);
			if (null != task && task.getSourcePath().equals(dataUri)) {
				pausedTasks.remove(task);
			}
		}

	}

	public boolean isRunning() {
		return running;
	}

	public void restoreTasks() {
		List<String> tasks = ThumbnailStore.list(context);

		if (tasks.size() >= 0) {
			for (int i = 0; i < tasks.size(); i++) {
			}
		}
	}

	public synchronized void resumeTasksByUrl(String dataUri) {
		for (int i = 0; i < pausedTasks.size(); i++) {
			GifMakeTask task = pausedTasks.get(i);
			if (null != task && task.getSourcePath().equals(dataUri)) {
				resumeTask(task);
			}
		}
	}

	/**
	 * Announces every task as a type 6 broadcast: running ones count as paused only if cancelled,
	 * waiting ones as not paused, paused ones as paused. A type 8 broadcast follows.
	 */
	public void broadcastAllTasks() {
		for (int i = 0; i < runningTasks.size(); i++) {
			GifMakeTask task = runningTasks.get(i);
			broadcastState(task.getSourcePath(), task.getWorkPath(), task.wasCancelled());
		}

		for (int i = 0; i < taskQueue.size(); i++) {
			GifMakeTask task = taskQueue.getAt(i);
			broadcastState(task.getSourcePath(), task.getWorkPath(), false);
		}

		for (int i = 0; i < pausedTasks.size(); i++) {
			GifMakeTask task = pausedTasks.get(i);
			broadcastState(task.getSourcePath(), task.getWorkPath(), true);
		}

		// Make the broadcast receiver know that we're done
		final Intent intent = new Intent("com.fenvidor.media.gifmaker.Make_Action");
		intent.putExtra("type", 8);
		context.sendBroadcast(intent);
	}

	public int getWaitingCount() {
		return taskQueue.size();
	}

	public int getRunningCount() {
		return runningTasks.size();
	}

	public int getPausedCount() {
		return pausedTasks.size();
	}

	public int getTotalCount() {
		return getWaitingCount() + getRunningCount() + getPausedCount();
	}

	public synchronized void pauseAll() {
		// Waiting tasks move to paused unchanged; running ones are cancelled and replaced through
		// pauseTask. Both lists shrink as tasks move, so the queue is taken from its head and the
		// running list is walked from its end.
		while (taskQueue.size() > 0) {
			GifMakeTask task = taskQueue.getAt(0);
			taskQueue.removeTask(task);
			pausedTasks.add(task);
		}
		for (int i = runningTasks.size() - 1; i >= 0; i--) {
			GifMakeTask task = runningTasks.get(i);
			if (null != task) {
				pauseTask(task);
			}
		}
	}

	/**
	 * Running tasks stay in the running list, since the first loop only removes them from the
	 * queue. The thumbnail store is cleared regardless.
	 */
	public synchronized void clearAll() {
		for (int i = 0; i < runningTasks.size(); i++) {
			GifMakeTask task = runningTasks.get(i);
			taskQueue.removeTask(task);
		}
		for (int i = taskQueue.size() - 1; i >= 0; i--) {
			GifMakeTask task = taskQueue.getAt(i);
			taskQueue.removeTask(task);
		}
		for (int i = pausedTasks.size() - 1; i >= 0; i--) {
			GifMakeTask task = pausedTasks.get(i);
			pausedTasks.remove(task);
		}

		ThumbnailStore.clear(context);
	}

	@Override
	public void run() {
		super.run();

		while (running) {

			GifMakeTask task = taskQueue.takeNext();

			// A null task means takeNext gave up with nothing left, so the loop ends.
			if (task == null)
				break;

			currentUrl = task.getGifPath();

			runningTasks.add(task);
			task.execute();

			// Set after each execute, so once every list is empty takeNext returns null and the
			// thread ends instead of idling.
			selfStop = true;
		}

		// A service context stops MakeService, and when selfStop is set and
		// PrefsDialogHelper.isCacheUsed is false it also kills its own process. Any other context,
		// such as MakeClient's Activity, calls stopProcessing instead.
		if (context instanceof Service) {
			Intent intent = new Intent("com.fenvidor.media.gifmaker.make.IMakeService");
			intent.setClass(context, MakeService.class);
			context.stopService(intent);

			AppLogger.info(TAG, " MakeService MakeThread run " + Process.myPid() + " isSelfStop " + selfStop);
			if (selfStop && !PrefsDialogHelper.isCacheUsed(context)) {
				Process.killProcess(Process.myPid());
			}
		} else {
			stopProcessing();
		}
	}
}
