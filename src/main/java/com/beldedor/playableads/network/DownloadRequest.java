/*
 * Runs on the request queue: it opens the url through RequestQueue.connect, which already rejects
 * non-2xx answers, streams the body into path/name and then calls exactly one of the two
 * listeners. The expected size is only carried into the result and is never compared here.
 */
package com.beldedor.playableads.network;

import com.beldedor.playableads.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * GETs the url into the file name inside the folder path, then hands a DownloadResult that carries
 * the expected size given here.
 */
public class DownloadRequest implements Runnable {
    private static final int TIMEOUT_MS = 60000;
    private final String url;
    private final Response.Listener<DownloadResult> listener;
    private final Response.ErrorListener errorListener;
    private String path;
    private String name;
    private String expectedSize;

    public DownloadRequest(String url, Response.Listener<DownloadResult> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpectedSize(String expectedSize) {
        this.expectedSize = expectedSize;
    }

    @Override
    public void run() {
        // path and name are read only here, so both setters must be called before the request is
        // queued.
        File file = new File(path, name);
        try {
            // Creates any missing folders; a folder that already exists is fine.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = RequestQueue.connect(url, TIMEOUT_MS, null);
            // Both streams are closed before the connection is disconnected in the finally block.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                FileUtils.copy(in, out);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure is reported once and no result is delivered; there is no retry here.
            if (errorListener != null) errorListener.onErrorResponse(new VolleyError(e.toString()));
            return;
        }
        DownloadResult result = new DownloadResult();
        result.name = name;
        result.filePath = file.getPath();
        result.expectedSize = expectedSize;
        if (listener != null) listener.onResponse(result);
    }
}
