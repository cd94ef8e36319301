/*
 * Sends every platform request as a JSON POST to an address from UConstants and turns the JSON
 * reply into a ResultCodeTwo, a list or a result object. Public methods build a body from
 * device(), user() or their arguments through the Json helper, then go through call() or post().
 * call() and createPayOrder turn any exception into the -100 result from failure(). The list
 * methods return null instead, and getMainInfo and getGongLue let the exception escape to the
 * caller. getChannelList also writes the user's balances into static fields of
 * ValnonorSDKAppService.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.ResultCodeTwo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 平台服务端接口。每个方法都是阻塞调用，只能在子线程（AsyncTask）中使用；请求体和返回都是 JSON。
 * 请求失败时返回 code 为 -100 的 ResultCodeTwo（或 null，见各方法）。
 */
public class ApiClient {

    /**
     * Created lazily by getInstance and then reused. TestSupport.setUp clears it through
     * reflection under this exact field name, so renaming it breaks the tests.
     */
    private static ApiClient instance;
    private final Context context;

    private ApiClient(Context context) {
        // The singleton keeps the application Context rather than the caller's, so it never holds
        // an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two threads calling at once still share one instance; every call after
     * the first ignores its context argument.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public ResultCodeTwo login(String username, String password) {
        // device() supplies the app, game, agent and device fields, and the credentials are added
        // on top of them.
        return call("login", device().put2("username", username).put2("password", password));
    }

    public ResultCodeTwo quickRegister(String username, String password) {
        return call("quick_register", device().put2("username", username).put2("password", password));
    }

    /**
     * These variants post a JSON string built by the caller to the named API without changing it.
     */
    public ResultCodeTwo phoneRegister(String json) {
        return call("phone_register", json);
    }

    public ResultCodeTwo sendSmsCode(String phone, String type) {
        return call("sms", device().put2("phone", phone).put2("type", type));
    }

    public ResultCodeTwo loginByPhone(String json) {
        return call("phone_login", json);
    }

    public ResultCodeTwo submitIdentify(String json) {
        return call("identify", json);
    }

    public ResultCodeTwo confirmAgreement(String json) {
        return call("agreement", json);
    }

    public ResultCodeTwo reportNoticeRead(String json) {
        return call("notice_read", json);
    }

    /**
     * 下单：payUrl 不为空时提交到 payUrl，否则提交到默认下单地址
     */
    public ResultCodeTwo createPayOrder(String payType, double payMoney, String couponId, String username,
                                       String trumpetUsername, String roleId, String serverId, double discount,
                                       double money, String gameId, String orderId, String imei, String agentId,
                                       String channelCode, String productName, String productDesc,
                                       String callbackUrl, String attach, String payUrl) {
        // Every field goes through put2, so a null couponId or other null string is sent as an
        // empty string rather than dropped. appid always comes from ValnonorSDKAppService, not
        // from the arguments.
        Json body = new Json().put2("paytype", payType).put2("paymoney", payMoney).put2("cid", couponId)
                .put2("username", username).put2("trumpetusername", trumpetUsername).put2("roleid", roleId)
                .put2("serverid", serverId).put2("discount", discount).put2("money", money)
                .put2("gameid", gameId).put2("orderid", orderId).put2("imei", imei).put2("agentid", agentId)
                .put2("channelcode", channelCode).put2("productname", productName)
                .put2("productdesc", productDesc).put2("callbackurl", callbackUrl).put2("attach", attach)
                .put2("appid", ValnonorSDKAppService.appId);
        // A null or empty payUrl falls back to the default order address, so with server root R
        // and payUrl "" the order goes to R + pay/order.
        String url = payUrl == null || payUrl.equals("") ? UConstants.getUrlPayOrder() : payUrl;
        try {
            // Unlike call(), this posts to a full URL rather than an API name, so it builds the
            // result itself.
            return toResult(post(url, body.toString()));
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * 充值方式列表，同时保存用户的平台币和代金券余额；失败时返回 null
     */
    public List<ChannelMessage> getChannelList(String appId) {
        try {
            // The balances are stored before the data array is read, so they are updated even when
            // a bad data field later makes the method return null. A missing ptb or djq becomes 0.
            JSONObject json = post(UConstants.getApiUrl("channels"), user().put2("appid", appId).toString());
            ValnonorSDKAppService.platformCoinBalance = json.optDouble("ptb", 0);
            ValnonorSDKAppService.voucherBalance = json.optDouble("djq", 0);
            JSONArray array = json.getJSONArray("data");
            List<ChannelMessage> channels = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ChannelMessage channel = new ChannelMessage();
                // getInt throws when an item has no id, which fails the whole list. A missing name
                // only gives an empty description.
                channel.channelId = array.getJSONObject(i).getInt("id");
                channel.channelDes = array.getJSONObject(i).optString("name");
                channels.add(channel);
            }
            return channels;
        } catch (Exception e) {
            Logger.msg("channels: " + e);
            return null;
        }
    }

    /**
     * 用户的小号列表；失败时返回 null
     */
    public List<String> getTrumpetList(String username) {
        try {
            // Unlike the other list calls, this sends only the username passed in, not the
            // logged-in user from user().
            JSONArray array = post(UConstants.getApiUrl("trumpets"), new Json().put2("username", username).toString())
                    .getJSONArray("data");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getString(i));
            }
            return names;
        } catch (Exception e) {
            Logger.msg("trumpets: " + e);
            return null;
        }
    }

    /**
     * 用户可用于该金额的抵扣券；失败时返回 null
     */
    public List<DeductionInfo> getCoupons(double amount) {
        try {
            JSONArray array = post(UConstants.getApiUrl("coupons"), user().put2("amount", amount).toString())
                    .getJSONArray("data");
            List<DeductionInfo> coupons = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // id and coupon_money are both read as strings; a missing key throws, and the
                // method then returns null.
                coupons.add(new DeductionInfo(item.getString("id"), item.getString("coupon_money")));
            }
            return coupons;
        } catch (Exception e) {
            Logger.msg("coupons: " + e);
            return null;
        }
    }

    /**
     * Network and parse errors are not caught here, so the caller must handle the exception.
     */
    public MainfragmentResult getMainInfo() throws Exception {
        return new MainfragmentResult(post(UConstants.getApiUrl("main_info"), user().toString()));
    }

    public GongLueResult getGongLue(String limit, String page) throws Exception {
        return new GongLueResult(post(UConstants.getApiUrl("news"),
                user().put2("limit", limit).put2("page", page).toString()));
    }

    /**
     * ValnonorSDKAppService.deviceMsg must be set before any call that uses these common fields.
     */
    private Json device() {
        return new Json().put2("appid", ValnonorSDKAppService.appId).put2("gameid", ValnonorSDKAppService.gameId)
                .put2("agent", ValnonorSDKAppService.agent).put2("imei", ValnonorSDKAppService.deviceMsg.imeil)
                .put2("deviceinfo", ValnonorSDKAppService.deviceMsg.deviceinfo);
    }

    private Json user() {
        // With no logged-in user, the username is sent as an empty string rather than left out.
        return new Json().put2("username", ValnonorSDKAppService.userInfo == null ? ""
                : ValnonorSDKAppService.userInfo.username);
    }

    /**
     * body can be any object whose toString gives the JSON text, so both Json bodies and prebuilt
     * strings work. Any exception, including an HTTP error status or a reply that does not parse,
     * becomes the failure result.
     */
    private ResultCodeTwo call(String api, Object body) {
        try {
            return toResult(post(UConstants.getApiUrl(api), body.toString()));
        } catch (Exception e) {
            return failure(e);
        }
    }

    private static ResultCodeTwo toResult(JSONObject json) {
        ResultCodeTwo result = new ResultCodeTwo();
        // Missing numeric fields default to 0 and missing text fields to null, so callers see null
        // rather than an empty string for an absent key.
        result.code = json.optInt("code", 0);
        result.isreg = json.optInt("isreg", 0);
        result.msg = json.optString("msg", null);
        result.data = json.optString("data", null);
        result.username = json.optString("username", null);
        result.password = json.optString("password", null);
        result.severid = json.optString("severid", null);
        result.nrz = json.optString("nrz", null);
        result.frz = json.optString("frz", null);
        result.lmit = json.optString("lmit", null);
        result.rz = json.optString("rz", null);
        return result;
    }

    /**
     * Code -100 marks a request that never produced a parsed reply. msg and data carry the same
     * fixed message, so a caller that reads either field can show it.
     */
    private static ResultCodeTwo failure(Exception e) {
        Logger.msg("request failed: " + e);
        ResultCodeTwo result = new ResultCodeTwo();
        result.code = -100;
        result.msg = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25";
        result.data = result.msg;
        return result;
    }

    /**
     * Blocks for up to 10 s to connect and 10 s for each read. On Android, calling it on the main
     * thread throws NetworkOnMainThreadException.
     */
    private static JSONObject post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body must be fully written and the stream closed before getInputStream, which sends
        // the request and waits for the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // getInputStream throws for an HTTP error status, so only successful replies reach the
        // parser.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until the end of the stream, then decodes the whole reply
            // at once. This keeps a multi-byte UTF-8 character that was split across two chunks
            // intact.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            // A reply that is not a JSON object throws JSONException, which the callers treat like
            // a network failure.
            return new JSONObject(answer.toString("UTF-8"));
        }
    }

    /**
     * JSONObject whose put returns itself without a checked exception
     */
    private static class Json extends JSONObject {
        /**
         * Lets the request bodies above be built in one chained expression. A null value is stored
         * as an empty string, because putting null would remove the key from the body.
         */
        Json put2(String name, Object value) {
            try {
                put(name, value == null ? "" : value);
            } catch (JSONException e) {
                // JSONException here comes only from a value that org.json rejects, such as a NaN
                // or infinite double; it is rethrown as an unchecked exception.
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
