/*
 * Callback through which the game receives an SdkLoginResult.
 */
package com.bririnix.baselibrary.event;

import com.bririnix.baselibrary.entity.SdkLoginResult;

/**
 * 登录结果监听，由游戏传入
 */
public interface ISdkLoginListener {
    void loginResult(SdkLoginResult result);
}
