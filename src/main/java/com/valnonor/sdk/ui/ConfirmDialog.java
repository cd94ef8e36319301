/*
 * Dialog that shows a given text and runs a callback when its confirm button is tapped. The text
 * is fixed at construction and the callback is set separately, so setCallback has to run before
 * the button is tapped.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * 公告对话框：显示公告内容，点击确认按钮后回调
 */
public class ConfirmDialog extends AlertDialog {

    private final String content;
    private ConfirmCallback callback;

    public ConfirmDialog(Context context, String content) {
        super(context);
        this.content = content;
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name at runtime.
        setContentView(MResource.getIdByName(getContext(), "layout", "valnonor_confirm"));
        ((TextView) findViewById(MResource.getIdByName(getContext(), "id", "tv_content"))).setText(content);
        findViewById(MResource.getIdByName(getContext(), "id", "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so closing it is left to the callback.
                callback.onConfirm();
            }
        });
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
