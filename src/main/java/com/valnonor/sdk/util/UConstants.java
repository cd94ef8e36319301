/*
 * Builds every server address by joining the configured root with a fixed path, and also holds one
 * fixed package name. setServerUrl must run before any getter; until it does, the root is empty
 * and the getters return bare relative paths.
 */
package com.valnonor.sdk.util;

/**
 * 平台服务端地址，都以 VALNONOR_SERVER_URL 配置的地址为根
 */
public class UConstants {

    // 游戏盒的包名
    public static final String URL_APP_BOX = "com.valnonor.gamebox";

    /**
     * Every getter reads this field at call time, so one later setServerUrl changes all the
     * addresses at once.
     */
    private static String serverUrl = "";

    public static void setServerUrl(String url) {
        // A trailing slash is added only when it is missing, so roots R and R/ both give
        // R/api/login. A null url throws.
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getUrlAppBox() {
        return URL_APP_BOX;
    }

    public static String getURL_Forgetpwd() {
        return serverUrl + "page/forgetpwd";
    }

    public static String getUrlUserAgrement() {
        return serverUrl + "page/agreement";
    }

    public static String getUrlInvite() {
        // Ends with an empty code parameter. Callers append the code, as in getUrlInvite() +
        // inviteCode.
        return serverUrl + "page/invite?code=";
    }

    public static String getURL_Float_USER() {
        return serverUrl + "page/user";
    }

    public static String getUrlAccount() {
        return serverUrl + "page/account";
    }

    public static String getUrlGift() {
        return serverUrl + "page/gift";
    }

    public static String getUrlSettings() {
        return serverUrl + "page/settings";
    }

    public static String getUrlService() {
        return serverUrl + "page/service";
    }

    // 下单地址
    public static String getUrlPayOrder() {
        return serverUrl + "pay/order";
    }

    public static String getUrlNowPay() {
        return serverUrl + "pay/now";
    }

    public static String getUrlYunPay() {
        return serverUrl + "pay/yun";
    }

    public static String getAdaWXPAY() {
        return serverUrl + "pay/adawx";
    }

    public static String getAdaALIpay() {
        return serverUrl + "pay/adaali";
    }

    // 接口地址，如 api("login")
    public static String getApiUrl(String name) {
        // The name is appended without escaping, so it must already be a valid path segment.
        return serverUrl + "api/" + name;
    }
}
