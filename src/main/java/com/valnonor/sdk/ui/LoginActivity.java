/*
 * Login screen with four pages kept in memory and swapped inside one container by the tab row.
 * Every page reports credentials through the shared listener into login, which calls the server in
 * the background. On success the account is saved, the shared user info is rebuilt, and control
 * passes to TrumpetActivity with the game's login listener. On failure the listener gets the error
 * and a toast shows the server message.
 */
package com.valnonor.sdk.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.db.AccountStore;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCodeTwo;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.login.OrdinaryLoginView;
import com.valnonor.sdk.login.PhoneLoginView;
import com.valnonor.sdk.login.PhoneRegisterView;
import com.valnonor.sdk.login.QuickRegisterView;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.PreferenceHelper;

import java.util.Random;

/**
 * 登录界面：账号登录、快速注册、手机注册、手机登录四个页面，由顶部的标签切换
 */
public class LoginActivity extends FragmentActivity {

    /**
     * Set by the game before this activity starts. Failures are reported to it, and it is handed
     * on to TrumpetActivity.
     */
    public static OnLoginListener loginListener;

    /**
     * View id names of the tabs, in the same order as pages, so TABS[i] switches to pages[i].
     */
    private static final String[] TABS = {"tv_tab_account", "tv_tab_quick", "tv_tab_phone_register", "tv_tab_phone_login"};

    /**
     * Index 0 is account login, 1 quick register, 2 phone register and 3 phone login, matching the
     * assignments in onCreate.
     */
    private final View[] pages = new View[4];
    private final TextView[] tabs = new TextView[4];
    private FrameLayout container;
    // 各页面登录时回调（类不能实现自己的内部接口，由这个对象转交给 login）
    private final LoginActivityListener listener = new LoginActivityListener() {
        @Override
        public void login(String username, String password) {
            LoginActivity.this.login(username, password);
        }
    };

    public interface LoginActivityListener {
        void login(String username, String password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_login"));
        container = findViewById(MResource.getIdByName(this, "id", "fl_content"));
        OrdinaryLoginView ordinaryLoginView = new OrdinaryLoginView(this, listener);
        // Prefills the account page with the most recently saved account, if there is one: the
        // first element as the username and the second as the password.
        String[] account = AccountStore.getInstance(this).getLatestAccount();
        if (account != null) {
            ordinaryLoginView.fillCredentials(account[0], account[1]);
        }
        QuickRegisterView quickRegisterView = new QuickRegisterView(this, listener);
        // 生成的用户名和密码
        Random random = new Random();
        // The username is vn plus an 8-digit number from 10000000 to 99999999, and the password is
        // a 6-digit number from 100000 to 999999. For example, nextInt returning 0 gives
        // vn10000000 and 100000.
        quickRegisterView.fillCredentials("vn" + (10000000 + random.nextInt(90000000)),
                String.valueOf(100000 + random.nextInt(900000)));
        pages[0] = ordinaryLoginView.getView();
        pages[1] = quickRegisterView.getView();
        pages[2] = new PhoneRegisterView(this, listener).getView();
        pages[3] = new PhoneLoginView(this, listener).getView();
        for (int i = 0; i < 4; i++) {
            // Copied to a final local so each click listener keeps its own index.
            final int page = i;
            tabs[i] = findViewById(MResource.getIdByName(this, "id", TABS[i]));
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
        }
        // Opens on the account login page.
        showPage(0);
    }

    private void showPage(int page) {
        // Only one page is attached at a time. The page views themselves persist, so text typed on
        // one page survives switching tabs.
        container.removeAllViews();
        container.addView(pages[page]);
        for (int i = 0; i < 4; i++) {
            // The selected tab is drawn in 0xFF1E88E5 and the others in 0xFF757575.
            tabs[i].setTextColor(i == page ? 0xFF1E88E5 : 0xFF757575);
        }
    }

    public void login(final String username, final String password) {
        // The loading dialog covers the screen until onPostExecute dismisses it.
        LoadingDialog.show(this, "\u767b\u5f55\u4e2d");
        new AsyncTask<Void, Void, ResultCodeTwo>() {
            @Override
            protected ResultCodeTwo doInBackground(Void... params) {
                return ApiClient.getInstance(LoginActivity.this).login(username, password);
            }

            @Override
            protected void onPostExecute(ResultCodeTwo result) {
                LoadingDialog.dismiss();
                // Code 1 is the only success value.
                if (result.code == 1) {
                    // The saved account feeds the prefill in onCreate next time.
                    AccountStore.getInstance(LoginActivity.this).saveAccount(username, password);
                    ValnonorUserInfo userInfo = new ValnonorUserInfo();
                    userInfo.username = username;
                    String imei = PreferenceHelper.getInstance(LoginActivity.this).getString("imei");
                    // An empty stored imei falls back to the device message's imeil.
                    userInfo.imeil = imei.equals("") ? ValnonorSDKAppService.deviceMsg.imeil : imei;
                    userInfo.deviceinfo = ValnonorSDKAppService.deviceMsg.deviceinfo;
                    userInfo.agent = ValnonorSDKAppService.agent;
                    // Replaces the shared user info that the pay and trumpet screens read later.
                    ValnonorSDKAppService.userInfo = userInfo;
                    // The listener is handed over before the next screen starts, because that
                    // screen finishes the login with it.
                    TrumpetActivity.setLoginListener(loginListener);
                    TrumpetActivity.start(LoginActivity.this);
                    // Closing here leaves TrumpetActivity in front.
                    finish();
                } else {
                    // The error code and message come straight from the server result.
                    loginListener.loginError(new LoginErrorMsg(result.code, result.msg));
                    Toast.makeText(LoginActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
