/*
 * Android service that owns one MakeThread for its lifetime, created in onCreate and stopped in
 * onDestroy. Commands arrive two ways: start intents carrying the make action and a "type" extra,
 * dispatched in onStartCommand, and the IMakeService binder returned from onBind. Both paths
 * forward to the same worker, and task results go out as broadcasts from that worker rather than
 * through the binder.
 */
package com.fenvidor.media.gifmaker.make;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fenvidor.media.gifmaker.IMakeService;

public class MakeService extends Service {
	private static final String TAG = MakeService.class.getSimpleName();

	private MakeThread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return new MakeBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (null == worker) {
			worker = new MakeThread(this);
		}
	}

	@Override
	public void onDestroy() {
		// stopProcessing clears the waiting and paused tasks and parks cancelled copies of the
		// running ones before the field is dropped.
		if (null != worker) {
			worker.stopProcessing();
			worker = null;
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (null == intent || intent.getAction() == null)
			return 0;

		if (intent.getAction().equals(
				"com.fenvidor.media.gifmaker.make.IMakeService")) {
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			// Type 2 starts the worker thread on first use; once it is running, the same command
			// re-announces every task by broadcast.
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

	/**
	 * A new binder is made for each bind, and it reaches the worker through the service's field.
	 */
	private class MakeBinder extends IMakeService.Stub {

		@Override
		public void startWork() throws RemoteException {
			worker.startProcessing();
		}

		@Override
		public void pauseTask(String url) throws RemoteException {

		}

		@Override
		public void resumeTask(String url) throws RemoteException {

		}

		@Override
		public void removeTask(String url) throws RemoteException {

		}

		@Override
		public void addTask(final String url, final Bundle bundle) throws RemoteException {
			// Binder calls arrive on a binder thread; addTask may show a toast, which needs the
			// main thread.
			final MakeThread target = worker;
			// The worker read just above is used, so the posted runnable still has a target if
			// onDestroy clears the field before it runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.addTask(url, bundle);
				}
			});
		}

	}
}
