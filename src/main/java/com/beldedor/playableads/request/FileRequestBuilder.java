/*
 * Builds a file download request. The URL comes from setUrl, and the target path, file name and
 * expected size come from the params map. send wraps all of these with the two callbacks in a
 * DownloadRequest and puts it on the shared RequestQueue's download path.
 */
package com.beldedor.playableads.request;

import com.beldedor.playableads.network.DownloadRequest;
import com.beldedor.playableads.network.DownloadResult;
import com.beldedor.playableads.network.Response;
import com.beldedor.playableads.network.RequestQueue;

import java.util.HashMap;

public class FileRequestBuilder implements RequestBuilder {
    private String url;
    private Response.Listener<DownloadResult> listener;
    private Response.ErrorListener errorListener;
    private String path;
    private String name;
    private String expectedSize;

    /**
     * Package-private, so code outside this package gets instances through RequestFactory.
     */
    FileRequestBuilder(Response.Listener<DownloadResult> listener, Response.ErrorListener errorListener) {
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
        // params must not be null; a missing key leaves its field null.
        path = params.get("path");
        name = params.get("name");
        // The expected size is read from the key "ext".
        expectedSize = params.get("ext");
        return this;
    }

    @Override
    public RequestBuilder send() {
        // Unlike StringRequestBuilder, this queues the download even after release(), with null
        // listeners. setParams() must come first, or path, name and expectedSize stay null.
        DownloadRequest request = new DownloadRequest(url, listener, errorListener);
        request.setPath(path);
        request.setName(name);
        request.setExpectedSize(expectedSize);
        RequestQueue.getInstance().addDownload(request);
        return this;
    }

    @Override
    public void release() {
        listener = null;
        errorListener = null;
    }

}
