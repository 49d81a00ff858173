/*
 * Runs on the request queue. run loops over tries, each of which opens a fresh connection through
 * RequestQueue.connect, and stops at the first body it reads. Non-2xx answers, timeouts and read
 * errors all count as a failed try.
 */
package com.beldedor.playableads.network;

import com.beldedor.playableads.storage.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A request for a text body: with params it POSTs them as its body, without it GETs the url. A
 * failed try is tried again as the retry policy says; null listeners drop the result.
 */
public class NetworkRequest implements Runnable {
    private final String url;
    private final String params;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;
    /**
     * Default is 2500 ms, one retry and multiplier 1, so two tries with timeouts of 2500 and then
     * 5000 ms.
     */
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public NetworkRequest(String url, String params, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public NetworkRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(url, null, listener, errorListener);
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public void run() {
        int timeoutMs = retryPolicy.timeoutMs;
        String reason = null;
        // maxRetries + 1 tries in all; with maxRetries 0 the loop runs once.
        for (int attempt = 0; attempt <= retryPolicy.maxRetries; attempt++) {
            try {
                String body = fetch(timeoutMs);
                if (listener != null) listener.onResponse(body);
                return;
            } catch (IOException e) {
                // Only the text of the last failure reaches the error listener.
                reason = e.toString();
            }
            // Grows by the multiplier times the current value: 2500 with 1f becomes 5000, then
            // 10000; with 0f it stays fixed.
            timeoutMs += (int) (timeoutMs * retryPolicy.backoffMultiplier);
        }
        if (errorListener != null) errorListener.onErrorResponse(new VolleyError(reason));
    }

    private String fetch(int timeoutMs) throws IOException {
        HttpURLConnection connection = RequestQueue.connect(url, timeoutMs, params);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            FileUtils.copy(in, body);
            // The body is decoded as UTF-8 whatever charset the server states.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
