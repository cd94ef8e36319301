/*
 * Pay launcher that opens H5PayActivity with pay type "bank" and channel 11.
 */
package com.valnonor.sdk.ui;

/**
 * 网关支付（通道 11）
 */
public class BankPayLauncher extends PayLauncher {
    public BankPayLauncher() {
        super(H5PayActivity.class, "bank", 11);
    }
}
