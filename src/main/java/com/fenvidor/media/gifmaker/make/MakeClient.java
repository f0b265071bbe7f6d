/*
 * Runs the make commands in-process for an Activity, using the same intent action and "type" codes
 * as MakeService. handleCommand reads the type and url extras and forwards them to a single
 * MakeThread. stop() ends that worker and drops it; after that every command is ignored and
 * isRunning reports false.
 */
package com.fenvidor.media.gifmaker.make;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class MakeClient {
	private static final String TAG = MakeClient.class.getSimpleName();

	private MakeThread worker;

	/**
	 * The worker is created here but not started; a type 2 command starts it.
	 */
	public MakeClient(Activity context) {
		if (null == worker) {
			worker = new MakeThread(context);
		}
	}

	public int handleCommand(Intent intent, int flags, int startId) {

		if (null == intent || intent.getAction() == null || null == worker)
			return 0;

		if (intent.getAction().equals(
				"com.fenvidor.media.gifmaker.make.IMakeService")) {
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case 2: // initiative get task list
				if (!worker.isRunning()) {
					worker.startProcessing();
				} else {
					worker.broadcastAllTasks();
				}
				break;

			case 3: // pause
				String pauseUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(pauseUrl))
					worker.pauseTasksByUrl(pauseUrl);
				break;

			case 4: // delete
				String releaseUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(releaseUrl))
					worker.deleteTask(releaseUrl);
				break;

			case 5: // resume
				String resumeUrl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(resumeUrl))
					worker.resumeTasksByUrl(resumeUrl);
				break;

			// Type 6 queues a task and sets self stop, so the worker thread ends once no task is
			// waiting, running or paused. An empty url does nothing.
			case 6:
				String dataUri = intent.getStringExtra("url");
				Bundle extras = intent.getBundleExtra("extra_bundle");
				if (!TextUtils.isEmpty(dataUri)) {
					worker.addTask(dataUri, extras);
					worker.setSelfStop(true);
				}

				break;
			case 7:
				worker.setSelfStop(true);
				break;
			default:
				break;
			}
		}

		return 0;
	}

	public void stop() {
		if (null != worker) {
			worker.stopProcessing();
			worker = null;
		}
	}

	public boolean isRunning() {
		return null != worker && worker.isRunning();
	}

}
