/*
 * Dialog in the customDialog style that asks whether to close the floating window. Cancel only
 * dismisses it. Confirm dismisses it and then calls the HomePageView ConfirmListener given at
 * construction.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.homepage.HomePageView;
import com.valnonor.sdk.util.MResource;

/**
 * 询问是否关闭悬浮窗：确定调用 onConfirm，取消只关闭对话框
 */
public class FloatConfirmDialog extends Dialog {

    private final Context context;
    private final HomePageView.ConfirmListener listener;

    public FloatConfirmDialog(Context context, HomePageView.ConfirmListener listener) {
        // The theme id is looked up by name at runtime, like the layout and view ids below.
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(context, "layout", "valnonor_float_confirm"));
        findViewById(MResource.getIdByName(context, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the floating window as it is.
                dismiss();
            }
        });
        findViewById(MResource.getIdByName(context, "id", "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts closing before the listener runs, so the confirm action
                // happens after the dismissal.
                dismiss();
                listener.onConfirm();
            }
        });
    }
}
