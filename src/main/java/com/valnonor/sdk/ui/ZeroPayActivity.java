/*
 * Calls the inherited placeOrder with pay type "zero" as soon as the activity is created, without
 * setting a layout of its own.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;

/**
 * 抵扣券抵扣全部金额的 0 元订单：打开即下单
 */
public class ZeroPayActivity extends AccountPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placeOrder("zero");
    }
}
