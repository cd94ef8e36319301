/*
 * Drives the SDK login flow and reports its outcome to the game through one registered
 * ISdkLoginListener. startLogin takes the channel login status and data. A failed channel login or
 * a test packet is answered at once; otherwise LoginRequest verifies the login with the server and
 * its reply arrives on mhandler. The handler passes what=3 to handleResult and turns what=4 into a
 * failure result, and every path ends in returnLoginResult, which does nothing while no listener
 * is set.
 */
package com.bririnix.baselibrary.interfaceevent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bririnix.baselibrary.constant.LoginContants;
import com.bririnix.baselibrary.entity.SdkLoginResult;
import com.bririnix.baselibrary.event.ISdkLoginListener;
import com.bririnix.baselibrary.http.entity.LoginEntity;
import com.bririnix.baselibrary.http.request.LoginRequest;
import com.bririnix.baselibrary.util.GetMetaData;
import com.bririnix.baselibrary.util.MyLog;

import java.util.Map;

/**
 * 用户登录
 */


public class UserLoginEvent {

    private static final String TAG = "dyna_LoginEvent";

    //登录监听
    private ISdkLoginListener mLoginListener;

    /**
     * Set this before startLogin, since results produced while the listener is null are discarded.
     */
    public void setmLoginListener(ISdkLoginListener iLoginListener){
        mLoginListener = iLoginListener;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance and its
     * Handler are created then, on the calling thread.
     */
    private static class SingletonHolder{
        private static final UserLoginEvent INSTANCE = new UserLoginEvent();
    }

    private UserLoginEvent(){}

    public static final UserLoginEvent getInstance(){
        return SingletonHolder.INSTANCE;
    }


    /**
     * 返回登录结果，供游戏使用
     */
    public void returnLoginResult(SdkLoginResult result){
        // Results are dropped, not queued, when no listener is registered.
        if (mLoginListener == null || result == null){
            return;
        }
        mLoginListener.loginResult(result);
    }


    /**
     * 开始登录
     *
     * @param context
     * @param status  1 渠道登录成功，其他为登录失败
     * @param loginData  渠道登录成功返回的data数据集合
     */
    public void startLogin(Context context, int status, Map<String, String> loginData) {
        // Only 1 means the channel login succeeded; any other value reports error code 1 straight
        // away without reading loginData.
        if (status == 1) {//渠道登录成功
            // A test packet skips the server and returns fixed user id and token values; loginData
            // must still be non-null because the birthday is read from it.
            if (GetMetaData.getInstance().isTestPacket()){
                //调试包，直接获取数据并返回
                SdkLoginResult loginResult = new SdkLoginResult();
                loginResult.setErrorCode(0);
                loginResult.setUserId("asdnjka");
                loginResult.setToken("token");
                loginResult.setUserCertification(true);
                loginResult.setUserBirthday(loginData.get("user_birthday"));
                loginResult.setErrorMesage("登录成功");
                LoginContants.getInstance().setUserId(loginResult.getUserId());
                returnLoginResult(loginResult);
            }else {
                //sdk中平台登录成功，登录验证
                loginData.remove("status");//去掉传过来参数中的status键值
                LoginRequest loginRequest = new LoginRequest(mhandler);//登录请求
                loginRequest.post(context, loginData);
            }
        } else {
            SdkLoginResult loginResult = new SdkLoginResult();
            loginResult.setErrorCode(1);
            loginResult.setErrorMesage("登录失败");
            returnLoginResult(loginResult);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
     * handleMessage runs on that thread, and that thread must have a Looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3://登录成功
                    // Message 3 always carries a LoginEntity from LoginRequest, while message 4
                    // carries a String.
                    LoginEntity loginEntity = (LoginEntity) msg.obj;
                    handleResult(loginEntity);
                    break;
                case 4://登录失败
                    String resultMsg = (String) msg.obj;//获取错误信息
                    SdkLoginResult loginResult = new SdkLoginResult();
                    loginResult.setErrorCode(1);
                    loginResult.setErrorMesage(resultMsg);

                    returnLoginResult(loginResult);//回调登录监听

                    MyLog.w(TAG, resultMsg);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 处理服务端返回结果
     *
     * @param loginEntity
     */
    private void handleResult(LoginEntity loginEntity) {

        MyLog.w(TAG, loginEntity.toString());

        SdkLoginResult loginResult = new SdkLoginResult();
        //是否禁用登录
        if (!LoginContants.getInstance().isLoginStatus()){
            loginResult.setErrorCode(1);
            loginResult.setErrorMesage("当前登录已被禁用");
            returnLoginResult(loginResult);
            return;
        }

        // Success needs both a listener and code "200"; without a listener, returnLoginResult
        // discards the failure result built below anyway.
        if (mLoginListener != null && "200".equals(loginEntity.getCode())) {
            /**
             * 成功登录，将用户ID和token放入返回结果中，返回给游戏，游戏根据用户ID和token去
             * 服务端去验证是否真实登录返回的用户数据，以防欺诈行为
             */
            loginResult.setErrorCode(0);
            loginResult.setUserId(loginEntity.getUserId());
            loginResult.setToken(loginEntity.getToken());
            loginResult.setUserBirthday(loginEntity.getUserBirthday());
            loginResult.setUserCertification(loginEntity.isUserCertification());

            loginResult.setErrorMesage("登录成功");
            loginResult.setAge_status(loginEntity.getAge_status());
            // This overrides the flag set two lines earlier. Certification here means age_status
            // is anything other than "0", so "" and "1" both count as certified.
            loginResult.setUserCertification(!loginEntity.getAge_status().equals("0"));
            // Repeats the LoginContants update already done inside setUserId.
            LoginContants.getInstance().setUserId(loginEntity.getUserId());
        }else {
            loginResult.setErrorCode(1);
            loginResult.setErrorMesage("登录失败");
        }

        returnLoginResult(loginResult);

    }
}
