/*
 * Stand-in for the maker's base ad SDK, which no registry serves: it only lets the SDK start.
 */
package com.beldedor.ads;

import android.content.Context;

public final class BeldedorBaseSdk {

    public static void init(Context context) {
    }
}
