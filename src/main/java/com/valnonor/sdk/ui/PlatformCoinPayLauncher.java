/*
 * Pay launcher that opens WaitConfirmationActivity with pay type "ptb" and channel 1. setPayInfo
 * overrides the charge intent's cid and paymoney.
 */
package com.valnonor.sdk.ui;

/**
 * 平台币支付（通道 1），在 WaitConfirmationActivity 中确认
 */
public class PlatformCoinPayLauncher extends PayLauncher {
    public PlatformCoinPayLauncher() {
        super(WaitConfirmationActivity.class, "ptb", 1);
    }

    // 抵扣券编号和应付的平台币
    public void setPayInfo(String couponId, double amount) {
        payInfo.putExtra("cid", couponId);
        payInfo.putExtra("paymoney", amount);
    }
}
