/*
 * A single instance reads the base library's settings from the host app's manifest meta-data when
 * init is called. Before init, or when the app has no meta-data, the url is "" and the test flag
 * is false. MCSdkRequest checks for that empty url to run init lazily.
 */
package com.bririnix.baselibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取宿主应用清单中的 meta-data 配置：BASE_SERVER_URL（服务端地址）、BASE_TEST_PACKET（调试包）
 */
public class GetMetaData {

    private static final GetMetaData INSTANCE = new GetMetaData();

    private boolean testPacket;
    private String serverUrl = "";

    private GetMetaData() {
    }

    public static GetMetaData getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                testPacket = metaData.getBoolean("BASE_TEST_PACKET", false);
                // A missing key keeps "" rather than null, so callers can test with equals("").
                serverUrl = metaData.getString("BASE_SERVER_URL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is only logged, and the earlier values stay.
            MyLog.e("GetMetaData", e.getMessage());
        }
    }

    public boolean isTestPacket() {
        return testPacket;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
