/*
 * Holds the logged-in user's details and builds the request body for a phone login. The body mixes
 * this object's fields with the SDK's global settings, so those keys carry "" if the SDK's init
 * has not run.
 */
package com.valnonor.sdk.domain;

import android.content.Context;

import com.valnonor.sdk.ValnonorSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息
 */
public class ValnonorUserInfo {
    public String username;
    // 选中的小号
    public String trumpetusername;
    public String imeil;
    public String deviceinfo;
    public String agent;

    /**
     * 手机号登录的请求数据
     */
    public JSONObject buildPhoneLogin(Context context, String phone, String code) {
        JSONObject json = new JSONObject();
        try {
            // Keys are written exactly as given. A null field, such as imeil before it is set, is
            // left out of the body, because JSONObject.put with a null value removes the key.
            json.put("z", phone);
            json.put("i", code);
            json.put("e", imeil);
            json.put("h", deviceinfo);
            json.put("b", agent);
            json.put("c", ValnonorSDKAppService.deviceMsg.device);
            json.put("d", ValnonorSDKAppService.gameId);
            json.put("f", ValnonorSDKAppService.agentId);
            json.put("x", ValnonorSDKAppService.appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
