/*
 * Mutable result of a login verification: code, message, user id, token, birthday, certification
 * flag and age_status. Every field starts null or false and is filled through setters by whoever
 * parses the server's reply.
 */
package com.bririnix.baselibrary.http.entity;

/**
 * 登录验证结果
 */
public class LoginEntity {

    private String code;
    private String errorMsg;
    private String userId;
    private String token;
    /**
     * Kept as text and not parsed here.
     */
    private String userBirthday;
    private boolean userCertification;
    private String age_status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public boolean isUserCertification() {
        return userCertification;
    }

    public void setUserCertification(boolean userCertification) {
        this.userCertification = userCertification;
    }

    public String getAge_status() {
        return age_status;
    }

    public void setAge_status(String age_status) {
        this.age_status = age_status;
    }

    @Override
    public String toString() {
        // Prints code, message, user id, token and age_status. It leaves out the birthday and the
        // certification flag, so those must be read through their getters.
        return "LoginEntity{code='" + code + "', errorMsg='" + errorMsg + "', userId='" + userId
                + "', token='" + token + "', age_status='" + age_status + "'}";
    }
}
