/*
 * The game's login callback: one method for success with a LogincallBack, one for failure with a
 * LoginErrorMsg.
 */
package com.valnonor.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack callBack);
    void loginError(LoginErrorMsg errorMsg);
}
