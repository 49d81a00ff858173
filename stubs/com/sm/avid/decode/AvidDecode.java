/*
 * Stand-in for the ad API's text codec, which no registry serves. Its wire encoding here is Base64
 * of the UTF-8 text, and the ad server stand-in (com.beldedor.adserver.AdServer) shares it.
 */
package com.sm.avid.decode;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

public final class AvidDecode {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static void initWithContext(Context context) {
    }

    public static String encodeTextForString(String text, String key) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decodeTextForString(String text, String key) {
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }
}
