/*
 * Owns one four-thread pool that takes both NetworkRequest and DownloadRequest, and the connect
 * helper that both use to open HTTP connections.
 */
package com.beldedor.playableads.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide queue that runs requests and downloads off the calling thread. stop() drops
 * what is still queued; requests added later are run as before.
 */
public final class RequestQueue {
    private static final RequestQueue INSTANCE = new RequestQueue();
    /**
     * Core and maximum size are both 4 with an unbounded queue, so at most four requests run at
     * once and the rest wait in order.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PlayableAdsNetwork");
            // Daemon threads do not keep the process, or a test JVM, alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static RequestQueue getInstance() {
        return INSTANCE;
    }

    public void add(NetworkRequest request) {
        executor.execute(request);
    }

    public void addDownload(DownloadRequest request) {
        executor.execute(request);
    }

    public void stop() {
        // Only waiting tasks are removed; tasks already running finish and still call their
        // listeners.
        executor.getQueue().clear();
    }

    /**
     * Opens the url, POSTing body when there is one, and fails unless the answer is a 2xx.
     */
    static HttpURLConnection connect(String url, int timeoutMs, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // timeoutMs bounds both the connect and each read.
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        if (body != null) {
            // Writing a body turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        int code = connection.getResponseCode();
        // Any status outside 200 to 299, for example 304 or 500, disconnects and throws, so
        // callers only ever get 2xx connections.
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " from " + url);
        }
        return connection;
    }
}
