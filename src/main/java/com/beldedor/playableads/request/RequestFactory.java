/*
 * Static factory that gives code outside this package access to the string and file builders,
 * whose constructors are package-private.
 */
package com.beldedor.playableads.request;

import com.beldedor.playableads.network.DownloadResult;
import com.beldedor.playableads.network.Response;

/**
 *
 * Factory class for creating request builders
 *
 */
public final class RequestFactory {

    public static StringRequestBuilder createStringRequestBuilder(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequestBuilder(listener, errorListener);
    }

    public static FileRequestBuilder createFileRequestBuilder(Response.Listener<DownloadResult> listener, Response.ErrorListener errorListener) {
        return new FileRequestBuilder(listener, errorListener);
    }

    public static PlainRequestBuilder createPlainRequestBuilder() {
        return new PlainRequestBuilder();
    }

}
