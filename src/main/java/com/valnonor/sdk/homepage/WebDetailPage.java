/*
 * Builds a titled page holding a WebView that loads a given URL, with two controls that both
 * report false to the caller's callback. createSection is the path for the home page menu
 * sections. It passes the URL through buildUrl on HomePageView's shared instance first, so that
 * instance must already exist.
 */
package com.valnonor.sdk.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

/**
 * 网页页面：返回键和打开 url 的 WebView，返回时 sendMessage(false)
 */
public class WebDetailPage {

    public static LinearLayout create(Context context, final HamePageMessage callback, String url, String title) {
        LinearLayout page = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_sdk_float_web"), null);
        TextView titleView = page.findViewById(MResource.getIdByName(context, "id", "tv_charge_title"));
        titleView.setText(title);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.sendMessage(false);
            }
        };
        // The back text and the cancel icon share one listener, so both close the page the same
        // way.
        page.findViewById(MResource.getIdByName(context, "id", "tv_back")).setOnClickListener(back);
        page.findViewById(MResource.getIdByName(context, "id", "iv_cancel")).setOnClickListener(back);
        WebView webView = page.findViewById(MResource.getIdByName(context, "id", "wv_content"));
        // JavaScript and DOM storage are switched on for every page loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return page;
    }

    /**
     * 主页菜单的页面（账号、礼包、设置、客服）：平台的页面，带登录签名
     */
    static LinearLayout createSection(Context context, HamePageMessage callback, String url, String title) {
        // The URL is rewritten by HomePageView.instance before loading, which fails if no instance
        // has been set.
        return create(context, callback, HomePageView.instance.buildUrl(url), title);
    }
}
