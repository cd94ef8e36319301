/*
 * Lazily opens one private SharedPreferences file named valnonor_sdk and reads string values from
 * it. getString returns an empty string for a missing key.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地配置
 */
public class PreferenceHelper {

    /**
     * TestSupport.setUp clears this through reflection under this exact name between tests.
     */
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // Uses the application Context so that the singleton never holds an Activity.
        preferences = context.getApplicationContext().getSharedPreferences("valnonor_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
