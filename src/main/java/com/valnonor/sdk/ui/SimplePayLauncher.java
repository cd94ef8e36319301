/*
 * Pay launcher that opens H5PayActivity with pay type "zfb" and channel 22.
 */
package com.valnonor.sdk.ui;

/**
 * 支付宝二维码（通道 22）
 */
public class SimplePayLauncher extends PayLauncher {
    public SimplePayLauncher() {
        super(H5PayActivity.class, "zfb", 22);
    }
}
