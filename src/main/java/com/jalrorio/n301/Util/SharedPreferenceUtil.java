/*
 * Static helpers that read and write single values in the app's private preference files, fetching
 * the SharedPreferences instance anew on every call.
 */
package com.jalrorio.n301.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Every value here lives in the "pref" file, which also holds the notification "badge" count. The
 * registration id is kept in the separate "jalrorio_push" file.
 */
public class SharedPreferenceUtil {
    /**
     * Each put method saves with commit(), so the value is on disk by the time the call returns;
     * commit's boolean result is ignored.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Each getter returns defaultValue when the key is absent. A key stored under a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        return pref.getLong(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * Deletes one key; a missing key is a no-op.
     */
    public static void removeKey(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * Removes every key in "pref", including the badge count that PanFirebaseMessagingService
     * keeps there. The registration id survives because it lives in "jalrorio_push".
     */
    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Stores the id under a fixed key, replacing any earlier one.
     */
    public static void putRegistrationId(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("jalrorio_push", context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString("registration_id", value);
        edit.commit();
    }

    /**
     * Returns an empty string, not null, when no id has been stored.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("jalrorio_push", context.MODE_PRIVATE);
        return pref.getString("registration_id", "");
    }
}
