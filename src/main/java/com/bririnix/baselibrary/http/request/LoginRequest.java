/*
 * Sends the login verification request to the "sdk/user_login" endpoint and turns the server's
 * JSON reply into a Handler message. MCSdkRequest calls back noticeResult with the raw response. A
 * reply with code "200" becomes what=3 carrying a LoginEntity, and every other outcome becomes
 * what=4 carrying an error string.
 */
package com.bririnix.baselibrary.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bririnix.baselibrary.http.IHttpResult;
import com.bririnix.baselibrary.http.MCSdkRequest;
import com.bririnix.baselibrary.http.entity.HttpResultEntity;
import com.bririnix.baselibrary.http.entity.LoginEntity;
import com.bririnix.baselibrary.util.MyLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 登录请求
 */


public class LoginRequest implements IHttpResult {

    private static final String TAG = "dyna_LoginRequest";
    private Handler mhandler;

    /**
     * With a null handler the field stays null and returnResult silently drops every result.
     */
    public LoginRequest(Handler handler){
        if (handler != null){
            mhandler = handler;
        }
    }

    /**
     * 登录请求
     */
    public void post(Context context, Map<String,String> map){
        MCSdkRequest request = new MCSdkRequest(this);
        request.post(context, "sdk/user_login", map);
    }


    @Override
    public void noticeResult(HttpResultEntity entity) {
        // A null entity sends no message at all, so the login listener is never called for that
        // request.
        if (entity != null){
            if (entity.getErrorCode() == 0){
                try {
                    JSONObject returnObj = new JSONObject(entity.getResultStr());
                    String status = returnObj.optString("code", "");
                    String message = returnObj.optString("msg", "");

                    // The code is compared as a string; optString converts a numeric 200 in the
                    // JSON to "200", so both forms match.
                    if (status.equals("200")){
                        JSONObject dataObj = returnObj.optJSONObject("data");
                        String userId = dataObj.optString("user_id","");
                        String token = dataObj.optString("token","");
                        String userBirthday = dataObj.optString("user_birthday","");
                        // Only the value 1 counts as certified; a missing field defaults to 0,
                        // meaning not certified.
                        int userCertification = dataObj.optInt("user_certification",0);
                        LoginEntity loginEntity = new LoginEntity();
                        loginEntity.setCode(status);
                        loginEntity.setUserBirthday(userBirthday);
                        loginEntity.setUserCertification(userCertification==1);
                        loginEntity.setErrorMsg(message);
                        loginEntity.setAge_status(dataObj.optString("age_status"));
                        loginEntity.setToken(token);
                        loginEntity.setUserId(userId);
                        returnResult(3,loginEntity);
                    }else {
                        returnResult(4,message);
                    }
                } catch (JSONException e1) {
                    // Parse failures are reported as what=4 with a fixed error text instead of
                    // being thrown.
                    MyLog.e(TAG,"init result json analysis error!"+e1.getMessage());
                    returnResult(4,"\u6570\u636e\u89e3\u6790\u9519\u8bef");
                }
            }else {
                // A non-zero error code from the transport layer also maps to what=4.
                returnResult(4,"\u6570\u636e\u8bf7\u6c42\u5f02\u5e38");
            }
        }
    }

    /**
     * 返回网络请求结果
     */
    private void returnResult(int code,Object msg){
        if (mhandler != null){
            // what carries the result kind (3 success, 4 failure) and obj the payload, which
            // UserLoginEvent's handler casts to match.
            Message message = new Message();
            message.what = code;
            message.obj = msg;
            mhandler.sendMessage(message);
        }
    }


}
