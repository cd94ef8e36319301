/*
 * Pay launcher that opens H5PayActivity with pay type "zfb" and channel 3.
 */
package com.valnonor.sdk.ui;

/**
 * 支付宝（通道 3）
 */
public class AlipayLauncher extends PayLauncher {
    public AlipayLauncher() {
        super(H5PayActivity.class, "zfb", 3);
    }
}
