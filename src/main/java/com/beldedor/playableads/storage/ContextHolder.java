/*
 * A single process-wide slot for the host's Context, read by FileUtils.getFilesDirPath.
 */
package com.beldedor.playableads.storage;

import android.content.Context;

/**
 * Holds the context that the host gave to the SDK, process-wide.
 */
public final class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    /**
     * volatile, so a context set on one thread is seen on other threads without locking.
     */
    private volatile Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void clearContext() {
        // After this call getFilesDirPath returns null.
        context = null;
    }
}
