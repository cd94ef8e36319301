/*
 * The game's callback for logout, given a LogoutcallBack.
 */
package com.valnonor.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack callBack);
}
