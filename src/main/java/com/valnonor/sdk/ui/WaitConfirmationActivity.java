/*
 * Shows the amount and product description that sit in static fields, and labels the amount in
 * platform coins when the intent's payType is "ptb" and in yuan for any other value. When the
 * confirm button is tapped, it calls the inherited placeOrder with that same payType.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * 平台币或代金券余额支付的确认界面：显示金额和商品说明，确认后用 intent 的 payType 下单
 */
public class WaitConfirmationActivity extends AccountPayActivity {

    // 由充值界面在点击支付时设置
    public static double payAmount;
    public static String productDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_wait_confirmation"));
        final String payType = getIntent().getStringExtra("payType");
        TextView amountText = findViewById(MResource.getIdByName(this, "id", "tv_pay_amount"));
        // 平台币支付的金额以平台币计
        amountText.setText(payAmount + ("ptb".equals(payType) ? "平台币" : "元"));
        TextView descText = findViewById(MResource.getIdByName(this, "id", "tv_product_desc"));
        descText.setText(productDesc);
        findViewById(MResource.getIdByName(this, "id", "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stops responding before the order is placed, so a quick second tap
                // cannot place the same order twice.
                v.setClickable(false);
                placeOrder(payType);
            }
        });
    }
}
