/*
 * Stand-in for the maker's analytics SDK, which no registry serves: it only lets the SDK run.
 */
package com.beldedor.channel;

import android.content.Context;

public final class BeldedorAnalysis {

    public static void init(Context context, String productId, String channelId) {
    }
}
