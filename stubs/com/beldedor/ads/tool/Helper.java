/*
 * Stand-in for a helper of the maker's base ad SDK, which no registry serves.
 */
package com.beldedor.ads.tool;

import android.content.Context;

public final class Helper {

    /**
     * The id of the named resource of this type in the app's package, 0 when there is none.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
