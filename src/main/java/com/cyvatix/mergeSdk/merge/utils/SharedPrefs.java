/*
 * Reads and writes string values in one named SharedPreferences file, reusing for every write a
 * single editor created in the constructor.
 */
package com.cyvatix.mergeSdk.merge.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPrefs(Context context, String packageName) {
        this.context = context;
        preferences = this.context.getSharedPreferences(packageName, Context.MODE_APPEND);
        editor = preferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes to disk synchronously, so the value is persisted by the time putString
        // returns; its success result is discarded.
        editor.commit();
    }
}
