/*
 * Returns a per-device key: the Android ID when the system gives a non-empty one, and otherwise a
 * 32-character hex UUID created when first needed and saved in private preferences, so later calls
 * return the same value.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device key: the Android id, or a random one kept in the preferences where the device has
 * none.
 */
public class KeyUtil {
    private static final String PREFS = "dcn_key";

    public static String getKey(Context context) {
        String key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        key = sp.getString("key", null);
        if (key == null) {
            // Removing the four dashes from the 36-character UUID leaves 32 hex characters.
            key = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the key is on disk before it is returned.
            sp.edit().putString("key", key).commit();
        }
        return key;
    }
}
