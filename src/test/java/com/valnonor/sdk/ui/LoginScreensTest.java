/*
 * Drives the login screen's four tabs (account, quick register, phone register, phone login) and
 * the sub-account screen it opens, against the test server from TestSupport. Each test opens
 * LoginActivity, switches tab, types into fields and taps. It then checks toasts, the static user
 * state in ValnonorSDKAppService and the accounts saved in AccountStore. SMS codes, configuration
 * and notices are read or set on the server through TestSupport.admin. Callbacks reach the fields
 * below through the listener installed in setUp. A successful login ends with the screen finishing
 * and starting TrumpetActivity, where picking a sub-account hands a signed login to the game.
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.db.AccountStore;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.login.IdentifyDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Tab view ids, in the order open() indexes them: 0 is account login and 3 is phone login.
     */
    private static final String[] TABS = {"tv_tab_account", "tv_tab_quick", "tv_tab_phone_register", "tv_tab_phone_login"};
    private Application app;
    /**
     * The last callbacks the static listener saw; the listener is installed anew in each setUp.
     */
    private LogincallBack success;
    private LoginErrorMsg error;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        LoginActivity.loginListener = new OnLoginListener() {
            public void loginSuccess(LogincallBack callBack) { success = callBack; }
            public void loginError(LoginErrorMsg errorMsg) { error = errorMsg; }
        };
    }

    /**
     * Every test selects its tab by clicking it after setup, even for index 0.
     */
    private LoginActivity open(int tab) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, TABS[tab]);
        return activity;
    }

    private static View find(Activity activity, String id) {
        return activity.findViewById(MResource.getIdByName(activity, "id", id));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) find(activity, id)).setText(text);
    }

    /**
     * Idling the main looper runs the work the tap posted, so checks that need no server, such as
     * empty-field toasts, can be read right after.
     */
    private static void click(Activity activity, String id) {
        find(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls, because toasts that depend on a server reply appear only after the request completes.
     */
    private static void toast(String text) throws Exception {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the login screen closes and checks that it opened TrumpetActivity. */
    private static void opensTrumpet(Activity activity) throws Exception {
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(TrumpetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String unique(String prefix) {
        // nanoTime modulo 1000000000 is padded to nine digits, so prefix "13" gives an 11-digit
        // phone number, such as 13000000042 for a remainder of 42.
        return prefix + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    private LoginActivity loginWithAccount(String name) throws Exception {
        // The account is registered directly through ApiClient, so only the login form is
        // exercised.
        assertEquals(1, ApiClient.getInstance(app).quickRegister(name, "pw123456").code);
        LoginActivity activity = open(0);
        type(activity, "et_username", name);
        type(activity, "et_password", "pw123456");
        click(activity, "sumbit");
        return activity;
    }

    private String smsCode(LoginActivity activity, String phone) throws Exception {
        type(activity, "et_phone", phone);
        click(activity, "btn_get_identifycode");
        Button button = (Button) find(activity, "btn_get_identifycode");
        TestSupport.waitUntil(() -> !button.isEnabled());
        // After a code is sent, the button is disabled and counts down with text like "60s"; the
        // code itself is read from the server's record.
        assertTrue(button.getText().toString().matches("\\d+s"));
        return new JSONObject(TestSupport.admin("sms?phone=" + phone)).getString("code");
    }

    @Test
    public void accountLoginShowsLatestAccountAndOpensTrumpet() throws Exception {
        String name = unique("acc");
        // Two accounts are saved; the form is filled from the latest one, and a successful login
        // replaces it.
        AccountStore.getInstance(app).saveAccount("older", "x");
        AccountStore.getInstance(app).saveAccount("latest", "secret");
        LoginActivity activity = loginWithAccount(name);
        assertEquals(name, text(activity, "et_username"));
        opensTrumpet(activity);
        assertEquals(name, AccountStore.getInstance(app).getLatestAccount()[0]);
        assertEquals(name, ValnonorSDKAppService.userInfo.username);
        // On login, the user info takes the device and agent values from the service's statics.
        assertEquals(ValnonorSDKAppService.deviceMsg.imeil, ValnonorSDKAppService.userInfo.imeil);
        assertEquals(ValnonorSDKAppService.agent, ValnonorSDKAppService.userInfo.agent);
        assertEquals(ValnonorSDKAppService.deviceMsg.deviceinfo, ValnonorSDKAppService.userInfo.deviceinfo);
        // Reopening the screen shows the account just used together with its password, read back
        // from AccountStore.
        LoginActivity second = open(0);
        assertEquals(name, text(second, "et_username"));
        assertEquals("pw123456", text(second, "et_password"));
    }

    @Test
    public void accountLoginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        AccountStore.getInstance(app).saveAccount("latest", "secret");
        LoginActivity activity = open(0);
        assertEquals("latest", text(activity, "et_username"));
        assertEquals("secret", text(activity, "et_password"));
        // An empty username, and then an empty password, are refused without a server call, so
        // each toast is read at once.
        type(activity, "et_username", "");
        click(activity, "sumbit");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(activity, "et_password", "");
        click(activity, "sumbit");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(activity, "et_username", "latest");
        type(activity, "et_password", "wrong");
        // A wrong password is rejected by the server: both the toast and loginError carry its
        // message, and the screen stays open.
        click(activity, "sumbit");
        toast("用户名或密码错误");
        assertEquals("用户名或密码错误", error.msg);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quickRegistrationNeedsAgreementAndLogsIn() throws Exception {
        LoginActivity activity = open(1);
        String name = text(activity, "et_username");
        assertFalse(name.isEmpty());
        assertFalse(text(activity, "et_password").isEmpty());
        // The agreement starts out accepted, so the first tap clears it and submit is refused; the
        // second tap accepts it again.
        click(activity, "iv_agree");
        click(activity, "sumbit");
        assertEquals("请先同意用户隐私协议", ShadowToast.getTextOfLatestToast());
        click(activity, "iv_agree");
        click(activity, "sumbit");
        opensTrumpet(activity);
        assertEquals(name, ValnonorSDKAppService.userInfo.username);
        assertEquals(name, AccountStore.getInstance(app).getLatestAccount()[0]);
    }

    @Test
    public void phoneRegistrationWithCodeLogsInOnce() throws Exception {
        LoginActivity activity = open(2);
        // Asking for a code without a phone number is refused before any request is made.
        click(activity, "btn_get_identifycode");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        String phone = unique("13");
        String code = smsCode(activity, phone);
        type(activity, "et_yzm", code);
        type(activity, "et_password", "pw654321");
        click(activity, "sumbit");
        opensTrumpet(activity);
        assertEquals(phone, ValnonorSDKAppService.userInfo.username);
        // A second registration with the same phone is refused by the server, even with a fresh
        // valid code.
        LoginActivity again = open(2);
        type(again, "et_yzm", smsCode(again, phone));
        type(again, "et_password", "pw654321");
        click(again, "sumbit");
        toast("此手机号已经注册过!");
        assertFalse(again.isFinishing());
    }

    @Test
    public void phoneLoginWithForcedRealNameAndNotice() throws Exception {
        String content = unique("notice ");
        // frz=1 makes real-name verification compulsory, and an active notice is set; the finally
        // block resets both so other tests see the defaults.
        TestSupport.admin("config?frz=1");
        TestSupport.admin("notice?status=1&content=" + URLEncoder.encode(content, "UTF-8"));
        try {
            LoginActivity activity = open(3);
            String phone = unique("15");
            type(activity, "et_yzm", smsCode(activity, phone));
            click(activity, "sumbit");
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
            Dialog identify = ShadowDialog.getLatestDialog();
            // In compulsory mode the cancel button is hidden.
            assertEquals(View.GONE, identify.findViewById(MResource.getIdByName(app, "id", "btn_cancel")).getVisibility());
            View submit = identify.findViewById(MResource.getIdByName(app, "id", "btn_in"));
            EditText realName = identify.findViewById(MResource.getIdByName(app, "id", "et_username"));
            EditText idCard = identify.findViewById(MResource.getIdByName(app, "id", "et_identify"));
            // An empty name and an empty ID are refused locally; a malformed ID is refused by the
            // server, hence the wait.
            submit.performClick();
            assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
            realName.setText("张三");
            submit.performClick();
            assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
            idCard.setText("123");
            submit.performClick();
            toast("姓名或身份证号不正确");
            idCard.setText("11010119900307123X");
            submit.performClick();
            // After verification, the identify dialog closes and the notice dialog shows the
            // configured text; confirming it finishes the login.
            TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertFalse(identify.isShowing());
            assertEquals(content, ((TextView) notice.findViewById(MResource.getIdByName(app, "id", "tv_content"))).getText().toString());
            notice.findViewById(MResource.getIdByName(app, "id", "btn_confirm")).performClick();
            opensTrumpet(activity);
            assertEquals(phone, AccountStore.getInstance(app).getLatestAccount()[0]);
            assertEquals(1, ValnonorSDKAppService.nrz);
            String agreement = ApiClient.getInstance(app).confirmAgreement(new JSONObject().put("z", phone).toString()).data;
            assertEquals("null", new JSONObject(agreement).getString("content"));
        } finally {
            TestSupport.admin("config?frz=0");
            TestSupport.admin("notice?status=0&content=none");
        }
    }

    @Test
    public void phoneLoginWrongCodeFailsAndOptionalRealNameCanBeSkipped() throws Exception {
        LoginActivity activity = open(3);
        String phone = unique("18");
        String code = smsCode(activity, phone);
        // A wrong code is refused and reported to loginError; the right code then succeeds on the
        // same screen.
        type(activity, "et_yzm", "000000");
        click(activity, "sumbit");
        toast("验证码错误");
        assertEquals("验证码错误", error.msg);
        type(activity, "et_yzm", code);
        click(activity, "sumbit");
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        View cancel = ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(app, "id", "btn_cancel"));
        // Without frz the identify dialog offers cancel, and skipping it still completes the
        // login.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        opensTrumpet(activity);
        assertEquals(phone, ValnonorSDKAppService.userInfo.username);
    }

    @Test
    public void pickingSubAccountHandsSignedLoginToGame() throws Exception {
        String name = unique("sub");
        LoginActivity login = loginWithAccount(name);
        TestSupport.waitUntil(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The intent the login screen started is used to build TrumpetActivity for the new user.
        TrumpetActivity activity = Robolectric.buildActivity(TrumpetActivity.class, intent).setup().get();
        ListView list = (ListView) find(activity, "lv_trumpet");
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // The new account has exactly one sub-account, named after the user with "_1" appended.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name + "_1", list.getAdapter().getItem(0));
        long now = System.currentTimeMillis() / 1000;
        // Tapping a sub-account signs the login and finishes the screen; logintime is in seconds
        // and must lie within two seconds of the tap.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(name + "_1", success.username);
        assertTrue(Math.abs(success.logintime - now) <= 2);
        // The sign is the MD5 of username, appkey and logintime, joined in this order.
        assertEquals(Md5Util.md5("username=" + name + "_1&appkey=YOUR_APP_KEY&logintime=" + success.logintime), success.sign);
        assertEquals(name + "_1", ValnonorSDKAppService.userInfo.trumpetusername);
        assertTrue(ValnonorSDKAppService.isLogin);
        assertTrue(activity.isFinishing());
        // For a user the server does not know, the sub-account request fails and only a toast is
        // shown.
        ValnonorSDKAppService.userInfo.username = "nobody";
        Robolectric.buildActivity(TrumpetActivity.class, intent).setup();
        toast("获取小号失败");
    }

    @Test
    public void forgetPasswordAndAgreementLinksOpenWebPages() throws Exception {
        // Tab 0 opens the forgot-password page from iv_pwdishow; the other three tabs open the
        // user agreement.
        String[][] links = {{"iv_pwdishow", UConstants.getURL_Forgetpwd()}, {"tv_user_aggrement", UConstants.getUrlUserAgrement()},
                {"tv_user_aggrement", UConstants.getUrlUserAgrement()}, {"tv_user_aggrement", UConstants.getUrlUserAgrement()}};
        for (int tab = 0; tab < 4; tab++) {
            LoginActivity activity = open(tab);
            click(activity, links[tab][0]);
            // Each link opens FloatWebActivity with the target in its "url" extra.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(FloatWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(links[tab][1], intent.getStringExtra("url"));
        }
    }
}
