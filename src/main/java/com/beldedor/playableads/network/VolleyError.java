/*
 * A checked exception that carries only the failure text.
 */
package com.beldedor.playableads.network;

/**
 * Why a request failed after its last try.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
