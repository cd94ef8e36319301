/*
 * Picks the channel when attached. Type "wx" gives 42, and anything else gives 41 with the type
 * kept as read. A missing type leaves payType null, so launch keeps the charge intent's own pay
 * type and id.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;

/**
 * 扫码支付：充值界面 intent 的 "type" 为 "zfb"（通道 41）或 "wx"（通道 42）
 */
public class QrPayLauncher extends PayLauncher {
    public QrPayLauncher() {
        super(H5PayActivity.class, null, 0);
    }

    @Override
    public void attach(Activity activity) {
        super.attach(activity);
        String type = activity.getIntent().getStringExtra("type");
        setChannel(type, "wx".equals(type) ? 42 : 41);
    }
}
