/*
 * Stores and reads single values in the playable_ads preferences file, choosing long or string
 * storage from the class of the value.
 */
package com.beldedor.playableads.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps values in the SDK's shared preferences; a Long is kept as a
 * long and read back as one, anything else as a string.
 */
public final class PreferenceUtils {
    private static final String NAME = "playable_ads";

    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        // Only a Long is kept as a long; an Integer 5 is kept as the string "5".
        if (value instanceof Long) editor.putLong(key, (Long) value);
        else editor.putString(key, String.valueOf(value));
        // apply writes to disk in the background.
        editor.apply();
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The default's type picks the getter: a Long default reads a long, and anything else
        // reads a string. A null default returns null when the key is missing.
        if (defaultValue instanceof Long) return preferences.getLong(key, (Long) defaultValue);
        return preferences.getString(key, (String) defaultValue);
    }
}
