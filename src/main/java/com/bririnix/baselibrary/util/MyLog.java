/*
 * Thin wrappers over Android's Log. String.valueOf turns a null message into the text "null".
 */
package com.bririnix.baselibrary.util;

import android.util.Log;

/**
 * 日志
 */
public class MyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
