/*
 * Activity that shows a WebDetailPage for the url and title extras, and finishes when that page
 * reports it is closing.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.homepage.WebDetailPage;

/**
 * 网页界面：在 WebView 中打开 extra "url"，标题为 extra "title"
 */
public class FloatWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra passes null to the page.
        setContentView(WebDetailPage.create(this, new HamePageMessage() {
            @Override
            public void sendMessage(boolean b) {
                finish();
            }
        }, getIntent().getStringExtra("url"), getIntent().getStringExtra("title")));
    }
}
