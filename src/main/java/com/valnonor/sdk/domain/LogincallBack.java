/*
 * What loginSuccess hands the game: username, login time and sign, which the example forwards for
 * verification.
 */
package com.valnonor.sdk.domain;

/**
 * 登录成功后交给游戏的信息
 */
public class LogincallBack {
    public String username;
    public long logintime;
    public String sign;

    @Override
    public String toString() {
        return "LogincallBack{username='" + username + "', logintime=" + logintime + ", sign='" + sign + "'}";
    }
}
