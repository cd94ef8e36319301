/*
 * Keeps at most one float button in the window manager, held in static fields. show adds it at the
 * top left, 200 pixels down, and ignores further calls until closeAll removes it. Clicking hides
 * the button and opens the home page, whose callback makes it visible again. logout closes
 * everything and clears the global user.
 */
package com.valnonor.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.homepage.HomePageView;
import com.valnonor.sdk.util.MResource;

/**
 * 悬浮按钮：登录后由游戏显示，点击打开主页，主页关闭后重新出现
 */
public class FloatWindowManager {

    // 游戏的注销回调，切换账号时通知
    public static OnLogoutListener logoutListener;

    /**
     * Taken from the context passed to show. closeAll removes the button through this same
     * manager.
     */
    private static WindowManager windowManager;
    private static View floatButton;

    public static void show(final Context context) {
        // A second call does nothing, even with a different context.
        if (floatButton != null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input stays with the game and touches outside
        // the button reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // 200 pixels below the top edge, measured from the top-left gravity.
        params.y = 200;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The layout is resolved by name through MResource.
        floatButton = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_float_button"), null);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开主页时隐藏悬浮按钮，主页返回后再显示
                floatButton.setVisibility(View.GONE);
                HomePageView.show(context, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean b) {
                        // The home page's close callback brings the hidden button back.
                        floatButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        windowManager.addView(floatButton, params);
    }

    /**
     * 关闭所有悬浮窗：悬浮按钮、主页及其页面
     */
    public static void closeAll() {
        // Only a shown button is removed; the field is then cleared so show can add it again.
        if (floatButton != null) {
            windowManager.removeView(floatButton);
            floatButton = null;
        }
        // Home page windows are closed even when no button is showing.
        HomePageView.closeWindows();
    }

    /**
     * 注销：关闭所有悬浮窗并清除登录用户
     */
    public static void logout() {
        closeAll();
        // Cleared after the windows close, so nothing left open still works with the old user.
        ValnonorSDKAppService.userInfo = null;
    }
}
