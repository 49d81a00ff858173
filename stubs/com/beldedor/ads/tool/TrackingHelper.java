/*
 * Stand-in for the maker's tracking service, which can't be had here: each event, its key and
 * params, is written to the Android log under the tag TrackingHelper.
 */
package com.beldedor.ads.tool;

import android.util.Log;

import java.util.HashMap;

public final class TrackingHelper {
    private String key;
    private final HashMap<String, String> params = new HashMap<>();

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    public TrackingHelper addParams(HashMap<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public void log() {
        Log.i("TrackingHelper", key + " " + params);
    }
}
