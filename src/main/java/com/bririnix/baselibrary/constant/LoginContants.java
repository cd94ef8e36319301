/*
 * A single process-wide instance holds the login state shared by the base library. That state is
 * the user id and token saved at login, plus a flag that allows login; the flag starts true and
 * changes only through setLoginStatus.
 */
package com.bririnix.baselibrary.constant;

/**
 * 登录共享状态
 */
public class LoginContants {

    private static final LoginContants INSTANCE = new LoginContants();

    private String token;
    private String userId;
    //是否允许登录
    private boolean loginStatus = true;

    private LoginContants() {
    }

    public static LoginContants getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 渠道用户ID：登录时保存的用户ID
     */
    public String getChannelUserId() {
        // Returns whatever setUserId last stored, or null before any login.
        return userId;
    }

    public boolean isLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }
}
