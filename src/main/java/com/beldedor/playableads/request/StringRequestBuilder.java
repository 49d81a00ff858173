/*
 * Builds a request whose parameters are serialized into a query string and then passed through
 * AvidDecode. On send the request is queued with the success and error callbacks, but only while
 * both are still set.
 */
package com.beldedor.playableads.request;

import com.beldedor.ads.tool.http.UrlQuery;
import com.beldedor.playableads.network.DefaultRetryPolicy;
import com.beldedor.playableads.network.NetworkRequest;
import com.beldedor.playableads.network.RequestQueue;
import com.beldedor.playableads.network.Response;
import com.sm.avid.decode.AvidDecode;

import java.util.HashMap;

public class StringRequestBuilder implements RequestBuilder {
    private String url;
    private String encodedParams;
    private Response.Listener<String> listener;
    private Response.ErrorListener errorListener;

    /**
     * Package-private; outside callers obtain it through
     * RequestFactory.createStringRequestBuilder.
     */
    StringRequestBuilder(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
    }


    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setParams(HashMap<String, String> params) {
        // The map is turned into a query string by UrlQuery, then given to
        // AvidDecode.encodeTextForString with a null second argument. If setParams is never
        // called, encodedParams stays null when sent.
        this.encodedParams = AvidDecode.encodeTextForString(new UrlQuery().addParams(params).toString(), null);
        return this;
    }

    @Override
    public RequestBuilder send() {
        // After release, or when either callback was null from the start, send queues nothing and
        // returns silently.
        if (this.listener != null && this.errorListener != null) {
            NetworkRequest request = new NetworkRequest(url, encodedParams, this.listener, this.errorListener);
            // Three retries, against five in PlainRequestBuilder.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 1.0f));
            RequestQueue.getInstance().add(request);
        }
        return this;
    }

    @Override
    public void release() {
        this.listener = null;
        this.errorListener = null;
    }


}
