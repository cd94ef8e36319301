/*
 * Creates a pre-order on the server before payment. post builds the request parameters from a
 * GamePropsInfo plus the channel user id held in LoginContants, and sends them to
 * "sdk/pay_create". MCSdkRequest then calls noticeResult, which parses the reply and posts what=5
 * with a PayCreateEntity on success or what=6 with an error string otherwise.
 */
package com.bririnix.baselibrary.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bririnix.baselibrary.constant.LoginContants;
import com.bririnix.baselibrary.entity.GamePropsInfo;
import com.bririnix.baselibrary.http.IHttpResult;
import com.bririnix.baselibrary.http.MCSdkRequest;
import com.bririnix.baselibrary.http.entity.HttpResultEntity;
import com.bririnix.baselibrary.http.entity.PayCreateEntity;
import com.bririnix.baselibrary.util.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付创建预下单请求接口
 */


public class PayCreateRequest implements IHttpResult {

    private static final String TAG = "dyna_PayCreateRequest";
    private Handler mhandler;

    public PayCreateRequest(Handler handler){
        if (handler != null){
            mhandler = handler;
        }
    }

    public void post(Context context, GamePropsInfo gamePropsInfo){
        String extraParam;
        // Both parts must be non-empty to be joined: order id "A100" with extend "vip" gives
        // "A100_xgsdk_vip". If extend is empty only the order id is sent, and an empty order id is
        // sent as is even when extend is set.
        if (!TextUtils.isEmpty(gamePropsInfo.getGameOrderId()) && !TextUtils.isEmpty(gamePropsInfo.getExtend())) {
            extraParam = gamePropsInfo.getGameOrderId() + "_xgsdk_" + gamePropsInfo.getExtend();
        } else {
            extraParam = gamePropsInfo.getGameOrderId();
        }

        Map<String,String> paramsMap = new HashMap<String,String>();
        // The channel user id is read from the shared login state, so it is whatever login stored
        // there before this call.
        paramsMap.put("channel_uid", LoginContants.getInstance().getChannelUserId());
        paramsMap.put("server_name", gamePropsInfo.getServerName());
        paramsMap.put("server_id", gamePropsInfo.getServerId());
        paramsMap.put("level", gamePropsInfo.getRoleLevel());
        paramsMap.put("role_id", gamePropsInfo.getRoleId());
        paramsMap.put("role_name", gamePropsInfo.getRoleName());
        paramsMap.put("props_name", gamePropsInfo.getPropsName());
        paramsMap.put("props_id", gamePropsInfo.getPropsId());
        paramsMap.put("pay_amount", gamePropsInfo.getPropsPriceAtYuan());
        paramsMap.put("extend", extraParam);
        MCSdkRequest request = new MCSdkRequest(this);
        request.post(context, "sdk/pay_create", paramsMap);
    }

    @Override
    public void noticeResult(HttpResultEntity entity) {
        // A null entity posts nothing, so the caller's handler never hears about that request.
        if (entity != null){
            if (entity.getErrorCode() == 0){
                try{
                    // The full raw server reply is logged at error level before parsing.
                    MyLog.e(TAG,"pay_order:"+entity.getResultStr());
                    JSONObject returnObj = new JSONObject(entity.getResultStr());
                    String status = returnObj.optString("code", "");
                    String message = returnObj.optString("msg", "");

                    if (status.equals("200")){
                        // Unlike the login request, data and order are read with getJSONObject, so
                        // a missing object throws JSONException and is reported as what=6 with the
                        // parse-error text.
                        JSONObject dataObj = returnObj.getJSONObject("data");
                        JSONObject orderObj = dataObj.getJSONObject("order");
                        String orderNo = orderObj.optString("ff_order","");
                        // login_extend is passed on to the entity as the extra parameter; a
                        // missing value becomes "".
                        String extraParam = orderObj.optString("login_extend", "");
                        /**
                         * 参数 type 支付类型 0渠道支付
                         */
                        boolean isChannelPay = false;
                        // optInt returns 0 when type is absent or not a number, so such orders are
                        // treated as channel payment too.
                        if (orderObj.optInt("type") == 0){
                            isChannelPay = true;
                        }
                        PayCreateEntity payCreateEntity = new PayCreateEntity();
                        payCreateEntity.setStatus(status);
                        payCreateEntity.setErrorMsg(message);
                        payCreateEntity.setChannelPay(isChannelPay);
                        payCreateEntity.setOrderNo(orderNo);
                        payCreateEntity.setExtraParam(extraParam);
                        returnResult(5,payCreateEntity);
                    }else {
                        returnResult(6,message);
                    }
                }catch (JSONException e1){
                    MyLog.e(TAG,"init result json analysis error!"+e1.getMessage());
                    returnResult(6,"\u6570\u636e\u89e3\u6790\u9519\u8bef");
                }
            }else {
                // A non-zero error code from the transport layer also maps to what=6.
                returnResult(6,"\u6570\u636e\u8bf7\u6c42\u5f02\u5e38");
            }
        }
    }


    /**
     * 返回网络请求结果
     */
    private void returnResult(int code,Object msg){
        // Without a handler the result is dropped; otherwise what is 5 or 6 and obj holds a
        // PayCreateEntity or a String.
        if (mhandler != null){
            Message message = new Message();
            message.what = code;
            message.obj = msg;
            mhandler.sendMessage(message);
        }
    }
}
