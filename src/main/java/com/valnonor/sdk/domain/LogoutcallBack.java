/*
 * Logout notice for the game, carrying only the username.
 */
package com.valnonor.sdk.domain;

/**
 * 注销回调信息
 */
public class LogoutcallBack {
    public String username;
}
