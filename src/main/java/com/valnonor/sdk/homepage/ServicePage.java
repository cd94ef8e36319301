/*
 * Builds the customer service section as a web page: the service URL goes through
 * WebDetailPage.createSection, which runs it through HomePageView's buildUrl before loading.
 */
package com.valnonor.sdk.homepage;

import android.content.Context;
import android.widget.LinearLayout;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.UConstants;

/**
 * 客服页面
 */
public class ServicePage {

    public static LinearLayout create(Context context, HamePageMessage callback) {
        return WebDetailPage.createSection(context, callback, UConstants.getUrlService(), "客服");
    }
}
