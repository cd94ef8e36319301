/*
 * Tests the channel login and order creation flows of the baselibrary package against the server
 * set up by TestSupport. Each login test registers a fresh user through ApiClient, builds the
 * channel's signed login map and calls UserLoginEvent.startLogin. It then runs the main looper
 * until the listener has stored the SdkLoginResult. The order tests post a PayCreateRequest with a
 * main-looper Handler and keep a copy of its Message, expecting what 5 with the order or what 6
 * with an error text. Meta-data flags are changed through Robolectric's package manager shadow,
 * and GetMetaData is re-read after each change.
 */
package com.bririnix.baselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bririnix.baselibrary.constant.LoginContants;
import com.bririnix.baselibrary.entity.GamePropsInfo;
import com.bririnix.baselibrary.entity.SdkLoginResult;
import com.bririnix.baselibrary.http.entity.PayCreateEntity;
import com.bririnix.baselibrary.http.request.PayCreateRequest;
import com.bririnix.baselibrary.interfaceevent.UserLoginEvent;
import com.bririnix.baselibrary.util.GetMetaData;
import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    private Application app;
    /**
     * Written by the login listener. Tests set it back to null before a second login, so that
     * waitUntil waits for the new answer.
     */
    private SdkLoginResult result;
    /**
     * Holds a copy made with Message.obtain, because the original message may be recycled once
     * handleMessage returns.
     */
    private Message payMessage;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        // Reads the meta-data that TestSupport.setUp has just written, so the base library talks
        // to the test server.
        GetMetaData.getInstance().init(app);
        result = null;
        // Registered before every test, because login results arrive only through this listener.
        UserLoginEvent.getInstance().setmLoginListener(r -> result = r);
    }

    @After
    public void tearDown() {
        // Login is switched back on here, so that disabledLoginIsRefused cannot affect later
        // tests.
        LoginContants.getInstance().setLoginStatus(true);
    }

    /** The login data the channel hands on: a registered user's sub-account, signed. */
    private Map<String, String> channelLogin(String sign) {
        // nanoTime modulo 100000000 gives up to eight digits, so each call makes a new username on
        // the server that all tests share.
        String name = "base" + System.nanoTime() % 100000000;
        // The test requires quick_register to answer code 1 before it goes on.
        assertEquals(1, ApiClient.getInstance(app).quickRegister(name, "pw123456").code);
        String time = "1700000000";
        Map<String, String> map = new HashMap<>();
        map.put("status", "1");
        // The channel logs in with the registered name plus _1.
        map.put("username", name + "_1");
        map.put("logintime", time);
        // A non-null sign is used as given, so passing "bad" sends a wrong signature. Otherwise
        // the sign is the MD5 of the username, the app key and the login time, joined in that
        // order.
        map.put("sign", sign != null ? sign : Md5Util.md5("username=" + name + "_1&appkey=YOUR_APP_KEY&logintime=" + time));
        return map;
    }

    private SdkLoginResult login(int status, Map<String, String> map) throws Exception {
        UserLoginEvent.getInstance().startLogin(app, status, map);
        // startLogin answers asynchronously, so the main looper runs until the listener has set
        // result.
        TestSupport.waitUntil(() -> result != null);
        return result;
    }

    @Test
    public void goodLoginGivesUserIdTokenAndCertification() throws Exception {
        // Status 1 with a valid signature must give error code 0, a token, a user id equal to the
        // one kept in LoginContants, age status "0" and no certification.
        SdkLoginResult r = login(1, channelLogin(null));
        assertEquals(0, r.getErrorCode());
        assertNotNull(r.getToken());
        assertEquals(r.getUserId(), LoginContants.getInstance().getChannelUserId());
        assertEquals("0", r.getAge_status());
        assertFalse(r.isUserCertification());
    }

    @Test
    public void rejectedLoginAndOtherStatusFail() throws Exception {
        SdkLoginResult r = login(1, channelLogin("bad"));
        assertEquals(1, r.getErrorCode());
        assertEquals("签名错误", r.getErrorMesage());
        // Cleared so that the next waitUntil does not return the previous result at once.
        result = null;
        // Any status other than 1, here 0 with an empty map, gets the general login failure.
        r = login(0, new HashMap<>());
        assertEquals(1, r.getErrorCode());
        assertEquals("登录失败", r.getErrorMesage());
    }

    @Test
    public void disabledLoginIsRefused() throws Exception {
        // Login is turned off before logging in; tearDown turns it back on.
        LoginContants.getInstance().setLoginStatus(false);
        SdkLoginResult r = login(1, channelLogin(null));
        assertEquals(1, r.getErrorCode());
        assertEquals("当前登录已被禁用", r.getErrorMesage());
    }

    @Test
    public void testPacketAnswersWithoutRequest() throws Exception {
        // Sets BASE_TEST_PACKET in the app's meta-data and re-runs GetMetaData.init so that the
        // flag takes effect.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("BASE_TEST_PACKET", true);
        GetMetaData.getInstance().init(app);
        try {
            // With the flag set, even an empty map gives success with a fixed user id.
            SdkLoginResult r = login(1, new HashMap<>());
            assertEquals(0, r.getErrorCode());
            assertEquals("asdnjka", r.getUserId());
        } finally {
            // The flag is cleared in finally, so a failed assertion cannot leave it set for other
            // tests.
            org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putBoolean("BASE_TEST_PACKET", false);
            GetMetaData.getInstance().init(app);
        }
    }

    private Message payCreate(String price) throws Exception {
        // Builds a props order for the given yuan price string, posts it and waits for the first
        // message the handler receives.
        GamePropsInfo props = new GamePropsInfo();
        props.setGameOrderId("A1");
        props.setExtend("x");
        props.setServerId("1");
        props.setRoleId("r1");
        props.setPropsName("60 gems");
        props.setPropsPriceAtYuan(price);
        payMessage = null;
        // The Handler runs on the main looper, which waitUntil idles, so handleMessage is called
        // from inside waitUntil.
        new PayCreateRequest(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                payMessage = Message.obtain(msg);
            }
        }).post(app, props);
        TestSupport.waitUntil(() -> payMessage != null);
        return payMessage;
    }

    @Test
    public void payOrderIsCreatedForTheLoggedInUser() throws Exception {
        // The order is created for the user who is logged in by this call.
        login(1, channelLogin(null));
        Message msg = payCreate("6");
        assertEquals(5, msg.what);
        PayCreateEntity order = (PayCreateEntity) msg.obj;
        // The order number must start with FF. The extra parameter joins the game order id and the
        // extend value with _xgsdk_, so A1 and x give A1_xgsdk_x.
        assertTrue(order.getOrderNo().startsWith("FF"));
        assertEquals("A1_xgsdk_x", order.getExtraParam());
        assertTrue(order.isChannelPay());
        // A price that is not a number is refused with what 6 and the amount error text.
        msg = payCreate("six");
        assertEquals(6, msg.what);
        assertEquals("金额错误", msg.obj);
    }

    @Test
    public void payOrderFailsWithoutLoginOrServer() throws Exception {
        // An unknown user id is refused with the not-logged-in text.
        LoginContants.getInstance().setUserId("nobody");
        assertEquals("用户未登录", payCreate("6").obj);
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BASE_SERVER_URL", "http://127.0.0.1:1/");
        GetMetaData.getInstance().init(app);
        Message msg = payCreate("6");
        assertEquals(6, msg.what);
        assertEquals("数据请求异常", msg.obj);
    }
}
