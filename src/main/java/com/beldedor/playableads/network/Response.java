/*
 * Groups the two callback types; the private constructor keeps the class from being instantiated.
 */
package com.beldedor.playableads.network;

/**
 * The callbacks of a request: one for its result, one for its failure.
 */
public final class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    private Response() {
    }
}
