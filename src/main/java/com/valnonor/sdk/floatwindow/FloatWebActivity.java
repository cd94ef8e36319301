package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * 网页界面：在 WebView 中打开 extra "url"，标题为 extra "title"
 */
public class FloatWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_sdk_float_web"));
        TextView titleView = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_charge_title"));
        titleView.setText(getIntent().getStringExtra("title"));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(MResource.getIdByName(this, "id", "tv_back")).setOnClickListener(close);
        findViewById(MResource.getIdByName(this, "id", "iv_cancel")).setOnClickListener(close);
        WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "wv_content"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
