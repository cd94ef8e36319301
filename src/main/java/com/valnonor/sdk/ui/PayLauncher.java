/*
 * Starts a pay screen for a result, carrying over the charge screen's intent extras. Subclasses
 * fix the target activity and the channel. attach has to run before launch, because launch reads
 * the attached activity's intent; pay does both in that order.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开支付界面（等待结果）：带上充值界面 intent 中的全部订单信息，再加上该支付通道的 payType 和 payId。
 * 各支付通道的启动器都由它完成。
 */
public class PayLauncher {

    public static final int REQUEST_PAY = 100;

    private final Class<? extends Activity> payScreen;
    private String payType;
    private int payId;
    protected Activity activity;
    // 覆盖充值界面 extras 的订单信息
    protected final Intent payInfo = new Intent();

    /**
     * payType 为 null 时沿用充值界面 intent 中的 payType 和 payId
     */
    protected PayLauncher(Class<? extends Activity> payScreen, String payType, int payId) {
        this.payScreen = payScreen;
        setChannel(payType, payId);
    }

    protected void setChannel(String payType, int payId) {
        this.payType = payType;
        this.payId = payId;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void launch() {
        Intent intent = new Intent(activity, payScreen);
        // Extras are layered in order: the charge intent first, then the channel, then payInfo, so
        // later puts override earlier keys.
        intent.putExtras(activity.getIntent());
        // A null payType keeps whatever payType and payId the charge intent carried.
        if (payType != null) {
            intent.putExtra("payType", payType);
            intent.putExtra("payId", payId);
        }
        intent.putExtras(payInfo);
        // REQUEST_PAY (100) tags the result that comes back to the attached activity's
        // onActivityResult.
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    public void pay(Activity activity) {
        attach(activity);
        launch();
    }
}
