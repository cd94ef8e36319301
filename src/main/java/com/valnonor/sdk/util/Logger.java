/*
 * Writes info-level log lines under the ValnonorSDK tag; a null message is logged as the text
 * null.
 */
package com.valnonor.sdk.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    public static void msg(String msg) {
        Log.i("ValnonorSDK", String.valueOf(msg));
    }
}
