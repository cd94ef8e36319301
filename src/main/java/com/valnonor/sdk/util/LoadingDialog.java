/*
 * Keeps at most one loading dialog open. show first dismisses any earlier dialog, then builds a
 * new one from com.valnonor.sdk.login.LoadingDialog.
 */
package com.valnonor.sdk.util;

import android.content.Context;

/**
 * 显示和关闭唯一的加载框
 */
public class LoadingDialog {

    private static com.valnonor.sdk.login.LoadingDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new com.valnonor.sdk.login.LoadingDialog(context);
        // Because the dialog cannot be cancelled, the back key does not close it; only dismiss()
        // does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
