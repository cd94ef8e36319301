/*
 * Hosts the charge screen built by ChargeView and receives the result of the pay screen that
 * screen launches. Results 200 and 300 go to the static listener the game sets before opening this
 * activity, and the activity then closes. Any other result re-enables the pay button and keeps the
 * screen open.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.login.ChargeView;
import com.valnonor.sdk.util.MResource;

/**
 * 充值界面：游戏把订单放在 intent 的 extras 中打开它（money、discount、productname、productdesc、
 * roleid、serverid ...）。支付界面返回 200 时通知 paymentSuccess，返回 300 时通知 paymentError，然后关闭。
 */
public class ChargeActivity extends FragmentActivity {

    // 游戏设置的支付结果回调
    public static OnChargerListener chargerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static listener is read here at creation, so it has to be assigned before the
        // activity starts.
        ChargeView chargeView = new ChargeView(this, chargerListener);
        setContentView(chargeView.getRootView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 200 && resultCode != 300) {
            // 支付界面没有结果（如按返回键离开）时，可以再次支付
            findViewById(MResource.getIdByName(this, "id", "btn_pay")).setClickable(true);
            return;
        }
        PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
        // ChargeView 在点击支付时写入的应付金额
        callbackInfo.money = getIntent().getDoubleExtra("paymoney", 0);
        if (resultCode == 200) {
            callbackInfo.msg = "支付成功";
            chargerListener.paymentSuccess(callbackInfo);
        } else {
            callbackInfo.msg = "支付失败";
            chargerListener.paymentError(callbackInfo);
        }
        // Closes only after a 200 or 300 result has been reported.
        finish();
    }
}
