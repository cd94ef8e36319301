/*
 * Pay launcher that opens WaitConfirmationActivity with pay type "djq" and channel 2.
 */
package com.valnonor.sdk.ui;

/**
 * 代金券余额支付（通道 2），在 WaitConfirmationActivity 中确认
 */
public class BalancePayLauncher extends PayLauncher {
    public BalancePayLauncher() {
        super(WaitConfirmationActivity.class, "djq", 2);
    }
}
