/*
 * Holds the outcome of an SDK login as handed to the game: an error code, message, token, user id,
 * optional extra parameters and real-name data (certification flag, birthday, age status). Setting
 * the token or user id also copies it into the shared LoginContants singleton, so code reading
 * that singleton sees the same values.
 */
package com.bririnix.baselibrary.entity;

import android.text.TextUtils;

import com.bririnix.baselibrary.constant.LoginContants;

import java.util.HashMap;

/**
 * sdk登录信息返回类
 */


public class SdkLoginResult {
    /**
     * Starts at -1, so a result built without an explicit code is neither success (0) nor the
     * failure code 1 that the login flow sets.
     */
    private int errorCode = -1;//0是成功，其他是失败
    private String errorMesage;
    private String token;
    private String userId;
    private HashMap<String,String> loginParams;

    private boolean userCertification;//是否实名认证

    private String  userBirthday;//实名认证的用户生日

    public boolean isUserCertification() {
        return userCertification;
    }

    public void setUserCertification(boolean userCertification) {
        this.userCertification = userCertification;
    }



    /**
     * Filled from the server's age_status field; UserLoginEvent derives the certification flag
     * from it.
     */
    private String age_status;

    public void setAge_status(String age_status) {
        this.age_status = age_status;
    }

    public String getAge_status() {
        return age_status;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    /**
     * Gives the generic failure text as the message while leaving errorCode at -1.
     */
    public SdkLoginResult() {
        errorMesage ="登录失败";
    }

    /**
     * A null or empty message becomes "", so this constructor never leaves the message null.
     */
    public SdkLoginResult(String errMsg){
        if (!TextUtils.isEmpty(errMsg)){
            errorMesage = errMsg;
        }else {
            errorMesage = "";
        }
    }

    public SdkLoginResult(int errorcode,String errMsg){
        errorCode = errorcode;
        if (!TextUtils.isEmpty(errMsg)){
            errorMesage = errMsg;
        }else {
            errorMesage = "";
        }
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMesage(String errorMesage) {
        this.errorMesage = errorMesage;
    }

    public void setToken(String token) {
        // Side effect: the token is also stored globally in LoginContants before being kept here.
        LoginContants.getInstance().setToken(token);
        this.token = token;
    }

    public void setUserId(String userId) {
        LoginContants.getInstance().setUserId(userId);
        this.userId = userId;
    }

    public String getErrorMesage() {
        return errorMesage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public HashMap<String, String> getLoginParams() {
        return loginParams;
    }

    public void setLoginParams(HashMap<String, String> loginParams) {
        this.loginParams = loginParams;
    }

    /**
     * Certification, birthday and age status are left out of this text.
     */
    @Override
    public String toString() {
        return "SdkLoginResult{" +
                "errorCode=" + errorCode +
                ", errorMesage='" + errorMesage + '\'' +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", loginParams=" + loginParams +
                '}';
    }
}
