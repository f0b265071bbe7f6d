/*
 * Downloads queued requests on a fixed thread pool. init must run before start, because start
 * submits to the executor that init creates. enqueue assigns increasing ids and marks each one
 * pending; start hands the queue to the pool and empties it. Each pool thread runs runRequest,
 * which repeats fetch until it succeeds or the retry policy throws. Per-id status lives in a
 * concurrent map that status reads from any thread, and listener callbacks run on the pool thread.
 */
package com.fenvidor.media.gifmaker.download;

import com.fenvidor.media.gifmaker.download.retry.RetryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued requests over HTTP on a fixed number of threads. A failed attempt is retried as
 * long as the request's retry policy allows, each time with the policy's current timeout.
 */
public class DownloadEngine {
    /**
     * These are the values returned by status; an id that was never enqueued gives
     * STATUS_NOT_FOUND.
     */
    public static final int STATUS_NOT_FOUND = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private final int threadSize;
    private ExecutorService executor;
    private final List<DownloadRequest> queue = new ArrayList<DownloadRequest>();
    private final Map<Integer, Integer> statuses = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Advanced under the lock of enqueue; the first request gets id 1.
     */
    private int nextId = 1;

    public DownloadEngine() {
        this(1);
    }

    public DownloadEngine(int threadSize) {
        this.threadSize = threadSize;
    }

    public void init() {
        executor = Executors.newFixedThreadPool(threadSize);
    }

    /**
     * Synchronized with start, so a request added while start drains the queue waits and is then
     * neither lost nor submitted twice.
     */
    public synchronized int enqueue(DownloadRequest request) {
        request.downloadId = nextId++;
        statuses.put(request.downloadId, STATUS_PENDING);
        queue.add(request);
        return request.downloadId;
    }

    /**
     * Hands every queued request to the threads.
     */
    public synchronized void start() {
        for (final DownloadRequest request : queue) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runRequest(request);
                }
            });
        }
        // Submitted requests are removed from the queue so that a second start does not run them
        // again.
        queue.clear();
    }

    public int status(int downloadId) {
        Integer status = statuses.get(downloadId);
        // Unknown ids map to 0 instead of null.
        return status == null ? STATUS_NOT_FOUND : status;
    }

    public void release() {
        if (executor != null) {
            // shutdownNow stops queued tasks and interrupts running ones. init must be called
            // again before the next start.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void runRequest(DownloadRequest request) {
        int id = request.downloadId;
        DownloadListener listener = request.getDownloadListener();
        statuses.put(id, STATUS_RUNNING);
        // Each IOException consults the policy. If retry() returns normally, the loop tries again,
        // and fetch reads the policy's current timeout. If retry() throws RetryException, the
        // request ends as failed.
        while (true) {
            try {
                fetch(request);
                statuses.put(id, STATUS_SUCCESSFUL);
                if (listener != null) {
                    listener.onComplete(id);
                }
                return;
            } catch (IOException e) {
                try {
                    request.getRetryPolicy().retry();
                } catch (RetryException re) {
                    statuses.put(id, STATUS_FAILED);
                    if (listener != null) {
                        // The error code is the HTTP status for a non-200 response and 0 for any
                        // other I/O failure, such as a timeout.
                        listener.onError(id, e instanceof HttpStatusException ? ((HttpStatusException) e).code : 0, e.getMessage());
                    }
                    return;
                }
            }
        }
    }

    private void fetch(DownloadRequest request) throws IOException {
        // Read on every attempt, so a policy that changes its timeout inside retry() affects each
        // later attempt.
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 becomes an IOException and goes through the retry policy
            // just like a network error.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(code);
            }
            // This is -1 when the server sends no length; progress is then reported as -1.
            long total = connection.getContentLength();
            File destination = request.getDestination();
            File parent = destination.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            in = connection.getInputStream();
            // FileOutputStream truncates the file, so each retry rewrites the destination from
            // byte zero instead of appending to it.
            out = new FileOutputStream(destination);
            byte[] buf = new byte[8192];
            long done = 0;
            int r;
            while ((r = in.read(buf)) != -1) {
                out.write(buf, 0, r);
                done += r;
                if (request.getDownloadListener() != null) {
                    // The percent is computed in long arithmetic: 4096 of 16384 bytes gives 25,
                    // and done*100 cannot overflow an int for large files.
                    request.getDownloadListener().onProgress(request.downloadId, done, total,
                            total > 0 ? (int) (done * 100 / total) : -1);
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    /**
     * Carries the HTTP status so that runRequest can pass it to onError.
     */
    private static class HttpStatusException extends IOException {
        final int code;

        HttpStatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
