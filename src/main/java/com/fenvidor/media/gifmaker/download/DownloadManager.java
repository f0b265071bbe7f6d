package com.fenvidor.media.gifmaker.download;

/**
 * Thin front for DownloadEngine; both constructors call init() before enqueue, start or status can
 * reach the engine.
 */
public class DownloadManager {

	private DownloadEngine engine;

	/**
	 * create a new manager with the default engine
	 */
	public DownloadManager() {
		engine = new DownloadEngine();
		engine.init();
	}
	
	/**
	 * create a new manager with the specified thread size
	 * @param downloadTheadSize thread size passed to the engine
	 */
	public DownloadManager(int downloadTheadSize) {
		engine = new DownloadEngine(downloadTheadSize);
		engine.init();
	}

	/**
	 * enqueue a download request
	 * @param request download request, must not be null
	 */
	public int enqueue(DownloadRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("DownloadRequest cannot be null");
		}
		return engine.enqueue(request);
	}

	public void start() {
		engine.start();
	}

	public int status(int downloadId) {
		return engine.status(downloadId);
	}

	/**
	 * release resources
	 */
	public void release() {
		// Safe to call twice, but the engine is dropped, so later enqueue, start or status calls
		// throw NullPointerException.
		if (engine != null) {
			engine.release();
			engine = null;
		}
	}

}
