/*
 * Static global state of the SDK: settings read from the host manifest by init, device details,
 * and fields for the logged-in user, real-name status, limit, balances and the float button
 * switch. init must run before anything reads the settings, which are "" until then. All other
 * fields are plain public statics with no locking, read and written across the SDK.
 */
package com.valnonor.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

/**
 * SDK 的全局状态。init 从宿主应用清单的 meta-data 读取配置：VALNONOR_SERVER_URL、VALNONOR_APPID、
 * VALNONOR_GAMEID、VALNONOR_AGENT、VALNONOR_AGENTID、VALNONOR_CHANNEL_CODE、VALNONOR_INVITE_CODE。
 */
public class ValnonorSDKAppService {

    public static String appId = "";
    public static String gameId = "";
    public static String agent = "";
    public static String agentId = "";
    public static String channelCode = "";
    public static String inviteCode = "";

    public static DeviceMsg deviceMsg = new DeviceMsg();
    /**
     * Null until login. FloatWindowManager.logout sets it back to null.
     */
    public static ValnonorUserInfo userInfo;
    public static String serverId;
    // 实名状态：0 未实名，1 已实名，2 限额
    public static int nrz;
    // 1 强制实名
    public static int frz;
    public static double limitAmount;
    public static boolean isLogin;
    public static boolean isLogout;
    /**
     * Starts enabled. Nothing in this class changes it.
     */
    public static boolean floatEnabled = true;
    public static double platformCoinBalance;
    public static double voucherBalance;

    public static void init(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Settings are overwritten only when meta-data exists. A missing package is logged and
            // keeps the earlier values.
            if (metaData != null) {
                appId = setting(metaData, "VALNONOR_APPID");
                gameId = setting(metaData, "VALNONOR_GAMEID");
                agent = setting(metaData, "VALNONOR_AGENT");
                agentId = setting(metaData, "VALNONOR_AGENTID");
                channelCode = setting(metaData, "VALNONOR_CHANNEL_CODE");
                inviteCode = setting(metaData, "VALNONOR_INVITE_CODE");
                // The server url goes to UConstants and is not kept in a field here.
                UConstants.setServerUrl(setting(metaData, "VALNONOR_SERVER_URL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg("meta-data not found: " + e.getMessage());
        }
        // Device details are filled even when the settings could not be read.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device id falls back to "" when ANDROID_ID is null.
        deviceMsg.imeil = androidId == null ? "" : androidId;
        deviceMsg.device = "2";
        // Manufacturer, model and Android release joined with spaces.
        deviceMsg.deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    // 数字形式的值由 aapt 存为整数，一律按文本读取；没有配置时为 ""
    private static String setting(Bundle metaData, String name) {
        // Bundle.get returns the stored object whatever its type. For example, an integer 1001
        // comes back as the text "1001".
        Object value = metaData.get(name);
        return value == null ? "" : String.valueOf(value);
    }
}
