/*
 * Writes messages to logcat under the tag PLAYABLE_ADS, gated by two independent flags. Messages
 * logged with debug=true appear only when DEBUG is set, and all others, including print, appear
 * only when verbose is set. The public setDebug therefore does not make print output visible.
 */
package com.beldedor.playableads.tracking;

import android.util.Log;

public final class Logger {
    /**
     * Public and mutable, so any code can change it without going through setDebug.
     */
    public static boolean DEBUG = false;
    public static boolean verbose = false;

    public static void setDebug(boolean debug) {
        Logger.DEBUG = debug;
    }

    public static void setVerbose(boolean verbose) {
        Logger.verbose = verbose;
    }

    public static void print(String message) {
        log(message, false);
    }

    public static void log(String message, boolean debug) {
        if (debug) {
            if (DEBUG) {
                Log.d("PLAYABLE_ADS", message);
            }
        } else {
            if (verbose) {
                Log.d("PLAYABLE_ADS", message);
            }
        }
    }

}
