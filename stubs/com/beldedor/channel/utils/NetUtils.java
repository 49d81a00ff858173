/*
 * Stand-in for a helper of the maker's analytics SDK, which no registry serves.
 */
package com.beldedor.channel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtils {

    /**
     * The active network's type name, or "none" without one.
     */
    public static String getNetworkSubTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }
}
