/*
 * Builds the settings section as a web page: the settings URL goes through
 * WebDetailPage.createSection, which runs it through HomePageView's buildUrl before loading.
 */
package com.valnonor.sdk.homepage;

import android.content.Context;
import android.widget.LinearLayout;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.UConstants;

/**
 * 设置页面
 */
public class SettingsPage {

    public static LinearLayout create(Context context, HamePageMessage callback) {
        return WebDetailPage.createSection(context, callback, UConstants.getUrlSettings(), "设置");
    }
}
