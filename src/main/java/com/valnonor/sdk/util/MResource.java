/*
 * Looks up a resource id by type and name in the calling app's package at run time. getIdentifier
 * returns 0 when nothing matches.
 */
package com.valnonor.sdk.util;

import android.content.Context;

/**
 * 按名称查找应用包中的资源 id
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
