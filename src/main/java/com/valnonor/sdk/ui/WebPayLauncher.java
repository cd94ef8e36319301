/*
 * Hands H5PayActivity.class, null and 0 to the PayLauncher constructor.
 */
package com.valnonor.sdk.ui;

/**
 * H5 收银台支付，payType 和 payId 由充值界面写在 intent 中
 */
public class WebPayLauncher extends PayLauncher {
    public WebPayLauncher() {
        super(H5PayActivity.class, null, 0);
    }
}
