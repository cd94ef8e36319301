/*
 * Launcher that picks its channel when attached: id 31 gives pay type "wx", and any other id gives
 * "zfb". The id itself is kept in both cases.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;

/**
 * 千人付：通道 31 为微信，32 为支付宝
 */
public class ChannelPayLauncher extends PayLauncher {
    public ChannelPayLauncher() {
        super(H5PayActivity.class, null, 0);
    }

    public void attach(Activity activity, int channelId) {
        attach(activity);
        setChannel(channelId == 31 ? "wx" : "zfb", channelId);
    }
}
