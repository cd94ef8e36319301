/*
 * Base activity for payments the server completes on its own. placeOrder reads the order from the
 * launching intent, posts it with the given pay type in the background, and ends the activity with
 * a result code. It relies on the shared user info set during login, because the username and
 * trumpet username go into the order.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCodeTwo;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.PreferenceHelper;

/**
 * 在服务器上直接完成的支付（平台币 "ptb"、代金券余额 "djq"、0 元订单 "zero"）：按 intent 中的订单信息下单，
 * 成功时返回 200，失败时提示服务器的消息并返回 300
 */
public abstract class AccountPayActivity extends Activity {

    protected void placeOrder(final String payType) {
        final Intent intent = getIntent();
        // The loading dialog stays up until onPostExecute dismisses it.
        LoadingDialog.show(this, "正在支付...");
        new AsyncTask<Void, Void, ResultCodeTwo>() {

            @Override
            protected ResultCodeTwo doInBackground(Void... params) {
                // An empty stored imei falls back to the device message's imeil in the call below.
                String imei = PreferenceHelper.getInstance(AccountPayActivity.this).getString("imei");
                // Missing extras default to 0 for the amounts and 1 for the discount, so an order
                // without a discount is sent with 1. The current time in milliseconds is sent as a
                // string.
                return ApiClient.getInstance(AccountPayActivity.this).createPayOrder(payType,
                        intent.getDoubleExtra("paymoney", 0), intent.getStringExtra("cid"),
                        ValnonorSDKAppService.userInfo.username, ValnonorSDKAppService.userInfo.trumpetusername,
                        intent.getStringExtra("roleid"), intent.getStringExtra("serverid"),
                        intent.getDoubleExtra("discount", 1), intent.getDoubleExtra("money", 0),
                        ValnonorSDKAppService.gameId, String.valueOf(System.currentTimeMillis()),
                        imei.equals("") ? ValnonorSDKAppService.deviceMsg.imeil : imei,
                        ValnonorSDKAppService.agentId, ValnonorSDKAppService.channelCode,
                        intent.getStringExtra("productname"), intent.getStringExtra("productdesc"),
                        intent.getStringExtra("fcallbackurl"), intent.getStringExtra("attach"), "");
            }

            @Override
            protected void onPostExecute(ResultCodeTwo resultCode) {
                // Dismissed before the result is checked, so the dialog closes whether or not the
                // order succeeded.
                LoadingDialog.dismiss();
                // Only a failure shows the server's msg; success closes silently.
                if (resultCode.code != 1) {
                    Toast.makeText(AccountPayActivity.this, resultCode.msg, Toast.LENGTH_SHORT).show();
                }
                // ChargeActivity maps 200 to success and 300 to error, and finishing returns
                // control to it.
                setResult(resultCode.code == 1 ? 200 : 300);
                finish();
            }
        }.execute();
    }
}
