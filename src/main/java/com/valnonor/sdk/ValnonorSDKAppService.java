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
    public static ValnonorUserInfo userInfo;
    public static String serverId;
    // 实名状态：0 未实名，1 已实名，2 限额
    public static int nrz;
    // 1 强制实名
    public static int frz;
    public static double limitAmount;
    public static boolean isLogin;
    public static boolean isLogout;
    public static boolean floatEnabled = true;
    public static double platformCoinBalance;
    public static double voucherBalance;

    public static void init(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                appId = String.valueOf(metaData.get("VALNONOR_APPID"));
                gameId = String.valueOf(metaData.get("VALNONOR_GAMEID"));
                agent = metaData.getString("VALNONOR_AGENT", "");
                agentId = String.valueOf(metaData.get("VALNONOR_AGENTID"));
                channelCode = metaData.getString("VALNONOR_CHANNEL_CODE", "");
                inviteCode = metaData.getString("VALNONOR_INVITE_CODE", "");
                UConstants.setServerUrl(metaData.getString("VALNONOR_SERVER_URL", ""));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg("meta-data not found: " + e.getMessage());
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceMsg.imeil = androidId == null ? "" : androidId;
        deviceMsg.device = "2";
        deviceMsg.deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
