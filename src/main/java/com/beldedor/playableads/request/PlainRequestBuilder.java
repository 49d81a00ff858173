/*
 * Queues a request to the given URL with no parameters and no callbacks, so its outcome is never
 * reported back.
 */
package com.beldedor.playableads.request;

import com.beldedor.playableads.network.DefaultRetryPolicy;
import com.beldedor.playableads.network.NetworkRequest;
import com.beldedor.playableads.network.RequestQueue;

import java.util.HashMap;

/**
 *
 * Sends a request to the url without params or callbacks
 */
public class PlainRequestBuilder implements RequestBuilder {
    private String url;


    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setParams(HashMap<String, String> params) {
        // Parameters are ignored; only the URL is sent.
        return this;
    }

    @Override
    public RequestBuilder send() {
        NetworkRequest request = new NetworkRequest(url, null, null);
        // Retry count is five here and three in StringRequestBuilder; the other two arguments are
        // the same.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 5, 1.0f));
        RequestQueue.getInstance().add(request);
        return this;
    }

    @Override
    public void release() {

    }

}
