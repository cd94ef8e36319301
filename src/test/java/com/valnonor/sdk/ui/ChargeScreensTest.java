/*
 * Drives the charge screen, and the pay screens it starts, through whole payment flows under
 * Robolectric against the server that TestSupport sets up. Each test registers a fresh user with
 * set balances and opens ChargeActivity for a 10-yuan order at 0.8. It picks a channel row and
 * maybe a coupon, then reads the intent that the pay button starts for a result. Pay screens are
 * built by hand from that intent, and their outcome is fed back with returnResult, so the listener
 * installed in setUp records what the game would be told. Server state is set and read through
 * TestSupport.admin.
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeScreensTest {

    private Application app;
    private String user;
    /**
     * Lines the listener writes, "success " or "error " plus the callback's money, so a test can
     * compare the whole sequence of callbacks as one list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        // The suffix is nanoTime modulo 100000000, so each run registers a new account of "chg"
        // plus at most eight digits.
        user = "chg" + System.nanoTime() % 100000000;
        // Registration must succeed (code 1) first, because the charge screen loads channels and
        // balances for this user.
        assertEquals(1, ApiClient.getInstance(app).quickRegister(user, "pw123456").code);
        // The screens read the signed-in user from this static, so each test sets it directly
        // instead of logging in; the sub-account name is the user name plus "_1".
        ValnonorSDKAppService.userInfo = new ValnonorUserInfo();
        ValnonorSDKAppService.userInfo.username = user;
        ValnonorSDKAppService.userInfo.trumpetusername = user + "_1";
        // Balances of 100 ptb and 50 djq are what rows 0 and 1 show and what the pricing checks
        // below start from.
        TestSupport.admin("balance?username=" + user + "&ptb=100&djq=50");
        // The listener is static and replaced in every setUp, so callbacks from an earlier test
        // never reach this test's results.
        ChargeActivity.chargerListener = new OnChargerListener() {
            public void paymentSuccess(PaymentCallbackInfo info) {
                results.add("success " + info.money);
            }

            public void paymentError(PaymentCallbackInfo info) {
                results.add("error " + info.money);
            }
        };
    }

    /**
     * Resource ids are looked up by name through MResource, as the SDK screens do, rather than
     * through a generated R class.
     */
    private int id(String name) {
        return MResource.getIdByName(app, "id", name);
    }

    private String text(View parent, String name) {
        return ((TextView) parent.findViewById(id(name))).getText().toString();
    }

    /** The charge screen as a game opens it: 10 yuan at 20% off; rows 1, 2, 33, 34, 3, 38. */
    private ChargeActivity open() throws Exception {
        // The order is 10 yuan with discount 0.8; the role and server extras are passed along, but
        // nothing here checks them.
        Intent intent = new Intent(app, ChargeActivity.class).putExtra("money", 10d).putExtra("discount", 0.8)
                .putExtra("productname", "60钻石").putExtra("productdesc", "60颗钻石")
                .putExtra("roleid", "r1").putExtra("serverid", "s1");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        ListView channels = charge.findViewById(id("lv_pay"));
        // Channel rows arrive asynchronously, so this waits until all six are laid out; before
        // that, getChildAt returns null and row, pick and selectIcon would fail.
        TestSupport.waitUntil(() -> channels.getChildCount() == 6);
        return charge;
    }

    private View row(ChargeActivity charge, int row) {
        return ((ListView) charge.findViewById(id("lv_pay"))).getChildAt(row);
    }

    /**
     * performItemClick runs the list's item listener as a tap would; the row index serves as both
     * position and id.
     */
    private void pick(ChargeActivity charge, int row) {
        ((ListView) charge.findViewById(id("lv_pay"))).performItemClick(row(charge, row), row, row);
    }

    private void pickCoupon(ChargeActivity charge, String shown) throws Exception {
        charge.findViewById(id("charge_rl_deduction")).performClick();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // pass the list view back out.
        ListView[] coupons = new ListView[1];
        TestSupport.waitUntil(() -> {
            // The coupon dialog is a fragment tagged with its class name; its view and adapter
            // exist only after the coupon request returns, so both are checked before use.
            DeductionDialog dialog = (DeductionDialog) charge.getSupportFragmentManager()
                    .findFragmentByTag(DeductionDialog.class.getName());
            coupons[0] = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id("lv_deduction"));
            return coupons[0] != null && coupons[0].getAdapter() != null;
        });
        assertEquals(1, coupons[0].getAdapter().getCount());
        assertEquals(shown, coupons[0].getAdapter().getItem(0));
        // The tap passes no row view, only position 0.
        coupons[0].performItemClick(null, 0, 0);
        // Waiting for the dialog to close makes sure the pick has been applied before the caller
        // reads the repriced total.
        TestSupport.waitUntil(() -> charge.getSupportFragmentManager().findFragmentByTag(DeductionDialog.class.getName()) == null);
    }

    /** Taps pay; returns the pay screen started for a result. */
    private Intent pay(ChargeActivity charge) {
        charge.findViewById(id("btn_pay")).performClick();
        // Robolectric records the start instead of launching it, so callers build the pay screen
        // themselves from this intent.
        return shadowOf(charge).getNextStartedActivityForResult().intent;
    }

    /** Hands the closed pay screen's result back to the charge screen. */
    private void returnResult(ChargeActivity charge, Intent payIntent, Activity payScreen) {
        // The pay screen must have finished itself; its result code and data are then delivered to
        // the charge screen's onActivityResult.
        assertTrue(payScreen.isFinishing());
        ShadowActivity shadow = shadowOf(payScreen);
        shadowOf(charge).receiveResult(payIntent, shadow.getResultCode(), shadow.getResultIntent());
    }

    private H5PayActivity openWebPay(Intent payIntent) throws Exception {
        H5PayActivity h5 = Robolectric.buildActivity(H5PayActivity.class, payIntent).setup().get();
        WebView web = h5.findViewById(id("wv_content"));
        // The page URL is set asynchronously once the order exists; the prefix check ties it to
        // the cashier page with the order id in its query.
        TestSupport.waitUntil(() -> web.getUrl() != null);
        assertTrue(web.getUrl().startsWith(TestSupport.serverUrl() + "pay/cashier?order="));
        return h5;
    }

    /** Presses and releases a key as the system hands it to the screen. */
    private void key(Activity screen, int keyCode) {
        // Both halves are sent because a screen may react either to the press or to the release.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private int selectIcon(ChargeActivity charge, int row) {
        // Reads which drawable resource the row's select icon was built from, which tells the
        // picked row apart from the others.
        return shadowOf(((ImageView) row(charge, row).findViewById(id("select"))).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chargeScreenShowsOrderAndChannelsWithBalances() throws Exception {
        ChargeActivity charge = open();
        // priced for the preselected row 0, platform coins
        assertEquals("60钻石", text(charge.getWindow().getDecorView(), "PropName"));
        // 10 yuan shows as 100.0 coins, ten coins to a yuan; the 0.8 discount shows as 8.0 and
        // gives 100 × 0.8 = 80.0 coins to pay.
        assertEquals("100.0平台币", text(charge.getWindow().getDecorView(), "price"));
        assertEquals("(8.0折)", text(charge.getWindow().getDecorView(), "discount"));
        assertEquals("80.0平台币", text(charge.getWindow().getDecorView(), "values"));
        assertEquals("平台币(余额:100.0)", text(row(charge, 0), "tv_paymethod") + text(row(charge, 0), "tv_balance"));
        assertEquals("代金券余额(余额:50.0)", text(row(charge, 1), "tv_paymethod") + text(row(charge, 1), "tv_balance"));
        // The cash row has no balance text, so only its name is seen.
        assertEquals("支付宝", text(row(charge, 2), "tv_paymethod") + text(row(charge, 2), "tv_balance"));
    }

    @Test
    public void pickingChannelReprices() throws Exception {
        ChargeActivity charge = open();
        View screen = charge.getWindow().getDecorView();
        pick(charge, 0);
        assertEquals(Arrays.asList("100.0平台币", "80.0平台币", "(8.0折)"),
                Arrays.asList(text(screen, "price"), text(screen, "values"), text(screen, "discount")));
        // Row 1 is charged in yuan at full price: 10.0 is shown as 10.00, and the discount label
        // is cleared.
        pick(charge, 1);
        assertEquals(Arrays.asList("10.0元", "10.00元", ""),
                Arrays.asList(text(screen, "price"), text(screen, "values"), text(screen, "discount")));
        // Row 2 pays cash with the discount: 10 × 0.8 = 8.00.
        pick(charge, 2);
        assertEquals(Arrays.asList("8.00元", "(8.0折)"), Arrays.asList(text(screen, "values"), text(screen, "discount")));
        // Only the last picked row shows the selected icon; picking another row resets the rest.
        int selected = MResource.getIdByName(app, "drawable", "valnonor_crossout2");
        int unselected = MResource.getIdByName(app, "drawable", "valnonor_crossout1");
        assertEquals(Arrays.asList(unselected, unselected, selected),
                Arrays.asList(selectIcon(charge, 0), selectIcon(charge, 1), selectIcon(charge, 2)));
    }

    @Test
    public void couponRowListsUserCouponsAndPickReprices() throws Exception {
        // Two coupons are created, but pickCoupon asserts a single entry, so the one with min 50
        // is not offered for this 10-yuan order.
        TestSupport.admin("coupon?username=" + user + "&money=2&min=0");
        TestSupport.admin("coupon?username=" + user + "&money=3&min=50");
        ChargeActivity charge = open();
        pick(charge, 2);
        pickCoupon(charge, "2.0元优惠券");
        assertEquals("2.0元优惠券", text(charge.getWindow().getDecorView(), "tv_deduction"));
        // The coupon is taken off first and the discount applied after: (10 − 2) × 0.8 = 6.40.
        assertEquals("6.40元", text(charge.getWindow().getDecorView(), "values"));
    }

    @Test
    public void couponPricingPerChannel() throws Exception {
        // admin returns the coupon as JSON carrying its id, which is compared below with the cid
        // extra wrapped the same way.
        String coupon = TestSupport.admin("coupon?username=" + user + "&money=2.5&min=0");
        ChargeActivity charge = open();
        View screen = charge.getWindow().getDecorView();
        // coins on the preselected row 0: (10 - 2.5) * 0.8 * 10 rounded
        pickCoupon(charge, "2.5元优惠券");
        // (10 − 2.5) × 0.8 × 10 = 60.0 coins.
        assertEquals("60.0平台币", text(screen, "values"));
        pick(charge, 1);
        // Row 1 takes the coupon but not the discount: 10 − 2.5 = 7.50.
        assertEquals("7.50元", text(screen, "values"));
        pick(charge, 3);
        // Row 3, channel 34, is discounted again: 7.5 × 0.8 = 6.00.
        assertEquals("6.00元", text(screen, "values"));
        // the wx channel 34 goes to the cashier with the coupon and the repriced amount
        Intent payIntent = pay(charge);
        assertEquals(Arrays.asList("wx", 34, 6.0, coupon), Arrays.asList(payIntent.getStringExtra("payType"),
                payIntent.getIntExtra("payId", 0), payIntent.getDoubleExtra("paymoney", 0),
                "{\"id\":\"" + payIntent.getStringExtra("cid") + "\"}"));
    }

    @Test
    public void cashChannelPaysOnCashierPage() throws Exception {
        ChargeActivity charge = open();
        pick(charge, 2);
        Intent payIntent = pay(charge);
        // Cash channels open H5PayActivity; row 2 carries channel 33 with pay type "zfb".
        assertEquals(H5PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(Arrays.asList("zfb", 33), Arrays.asList(payIntent.getStringExtra("payType"), payIntent.getIntExtra("payId", 0)));
        H5PayActivity h5 = openWebPay(payIntent);
        WebView web = h5.findViewById(id("wv_content"));
        // The order id is everything after "order=", which is 6 characters long.
        String order = web.getUrl().substring(web.getUrl().indexOf("order=") + 6);
        // what the cashier page's pay link loads
        String paid = TestSupport.serverUrl() + "h5/cashierPay.htm?order=" + order;
        // Fetching the pay link over HTTP is what marks the order paid on the server, because the
        // Robolectric WebView does not fetch pages.
        try (InputStream in = new URL(paid).openStream()) {
            in.readAllBytes();
        }
        web.loadUrl(paid);
        // The shadow WebView does not run client callbacks itself, so onPageStarted is called by
        // hand; seeing the pay link start makes H5PayActivity finish with result 200.
        shadowOf(web).getWebViewClient().onPageStarted(web, paid, null);
        assertEquals(200, shadowOf(h5).getResultCode());
        returnResult(charge, payIntent, h5);
        // The listener gets the discounted 8.0 yuan, and the charge screen closes once a result
        // arrives.
        assertEquals(Arrays.asList("success 8.0"), results);
        assertTrue(charge.isFinishing());
        assertTrue(TestSupport.admin("order?id=" + order).contains("\"paid\":true"));
    }

    @Test
    public void cashPayCancelledByBackOrKey_andAppChannelHandsPageToSystem() throws Exception {
        ChargeActivity charge = open();
        // Row 4 is channel 3, also "zfb", and it shows the cashier in the page like channel 33.
        pick(charge, 4);
        Intent payIntent = pay(charge);
        assertEquals(Arrays.asList("zfb", 3), Arrays.asList(payIntent.getStringExtra("payType"), payIntent.getIntExtra("payId", 0)));
        H5PayActivity h5 = openWebPay(payIntent);
        WebView web = h5.findViewById(id("wv_content"));
        // other keys leave the page alone; back with history goes back a page
        key(h5, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Two history entries make the page able to go back, so the back key steps back once
        // instead of closing the screen.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory(TestSupport.serverUrl() + "pay/next");
        key(h5, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(h5.isFinishing());
        // a scheme that no installed app takes stays out of the page
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        shadowOf(app).checkActivities(false);
        // Leaving through onBackPressed cancels the payment: result 300, and the listener gets an
        // error with the 8.0 order amount.
        h5.onBackPressed();
        assertEquals(300, shadowOf(h5).getResultCode());
        returnResult(charge, payIntent, h5);
        assertEquals(Arrays.asList("error 8.0"), results);
        assertTrue(charge.isFinishing());

        ChargeActivity again = open();
        pick(again, 5);
        payIntent = pay(again);
        // For channel 38 (row 5), the screen does not show the cashier in its WebView; it starts
        // an ACTION_VIEW on the cashier URL for the system to open.
        H5PayActivity app38 = Robolectric.buildActivity(H5PayActivity.class, payIntent).setup().get();
        Intent[] view = new Intent[1];
        // The view intent is started only after the order is created, so it is polled rather than
        // read once.
        TestSupport.waitUntil(() -> (view[0] = shadowOf(app38).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertTrue(view[0].getDataString().startsWith(TestSupport.serverUrl() + "pay/cashier?order="));
        // The back key on this screen also returns 300 and finishes it.
        key(app38, KeyEvent.KEYCODE_BACK);
        assertEquals(300, shadowOf(app38).getResultCode());
        assertTrue(app38.isFinishing());
    }

    @Test
    public void platformCoinsPaidAfterConfirmation() throws Exception {
        // row 0 is paid without being tapped
        ChargeActivity charge = open();
        // Row 0 is preselected, so paying without a pick uses platform coins and opens
        // WaitConfirmationActivity.
        Intent payIntent = pay(charge);
        WaitConfirmationActivity wait = Robolectric.buildActivity(WaitConfirmationActivity.class, payIntent).setup().get();
        assertEquals("80.0平台币", text(wait.getWindow().getDecorView(), "tv_pay_amount"));
        assertEquals("60颗钻石", text(wait.getWindow().getDecorView(), "tv_product_desc"));
        wait.findViewById(id("btn_confirm")).performClick();
        // Confirming sends the payment to the server, and the screen finishes once the reply
        // arrives.
        TestSupport.waitUntil(wait::isFinishing);
        assertEquals(200, shadowOf(wait).getResultCode());
        // 100 − 80 leaves 20 ptb, and djq is untouched.
        assertEquals("{\"ptb\":20.0,\"djq\":50.0}", TestSupport.admin("balance?username=" + user));
        returnResult(charge, payIntent, wait);
        // Platform-coin payments report the coin amount, 80.0, not yuan.
        assertEquals(Arrays.asList("success 80.0"), results);
    }

    @Test
    public void payWaitsForChannels_andComesBackWhenPayScreenLeftWithoutResult() throws Exception {
        // A user unknown to the server gets an adapter but no channel rows, so neither pay nor the
        // coupon row can start anything, and pay stays clickable.
        ValnonorSDKAppService.userInfo.username = "nobody" + user;
        Intent intent = new Intent(app, ChargeActivity.class).putExtra("money", 10d);
        ChargeActivity empty = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> ((ListView) empty.findViewById(id("lv_pay"))).getAdapter() != null);
        empty.findViewById(id("btn_pay")).performClick();
        empty.findViewById(id("charge_rl_deduction")).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.findViewById(id("btn_pay")).isClickable());

        ValnonorSDKAppService.userInfo.username = user;
        ChargeActivity charge = open();
        pick(charge, 1);
        Intent payIntent = pay(charge);
        // The pay button stays disabled while a pay screen is open, which blocks a second order.
        assertFalse(charge.findViewById(id("btn_pay")).isClickable());
        WaitConfirmationActivity wait = Robolectric.buildActivity(WaitConfirmationActivity.class, payIntent).setup().get();
        // Leaving by back gives neither a paid nor a failed result, so the charge screen reports
        // nothing, stays open and re-enables pay.
        wait.onBackPressed();
        returnResult(charge, payIntent, wait);
        assertTrue(results.isEmpty());
        assertFalse(charge.isFinishing());
        assertTrue(charge.findViewById(id("btn_pay")).isClickable());
    }

    @Test
    public void shortBalanceIsRefusedWithServerMessage() throws Exception {
        // djq drops to 5, below the 10 yuan that row 1 charges.
        TestSupport.admin("balance?username=" + user + "&djq=5");
        ChargeActivity charge = open();
        pick(charge, 1);
        Intent payIntent = pay(charge);
        WaitConfirmationActivity wait = Robolectric.buildActivity(WaitConfirmationActivity.class, payIntent).setup().get();
        assertEquals("10.0元", text(wait.getWindow().getDecorView(), "tv_pay_amount"));
        wait.findViewById(id("btn_confirm")).performClick();
        TestSupport.waitUntil(wait::isFinishing);
        assertEquals(300, shadowOf(wait).getResultCode());
        // The server's refusal text is shown as a toast, result 300 is returned, and both balances
        // are unchanged.
        assertEquals("代金券余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"ptb\":100.0,\"djq\":5.0}", TestSupport.admin("balance?username=" + user));
        returnResult(charge, payIntent, wait);
        assertEquals(Arrays.asList("error 10.0"), results);
    }

    @Test
    public void couponCoveringWholePriceIsPaidAsZeroOrder() throws Exception {
        // A 12-yuan coupon is larger than the 10-yuan price, and the total is held at 0.00 rather
        // than going negative.
        TestSupport.admin("coupon?username=" + user + "&money=12&min=0");
        ChargeActivity charge = open();
        pick(charge, 1);
        pickCoupon(charge, "12.0元优惠券");
        assertEquals("0.00元", text(charge.getWindow().getDecorView(), "values"));
        Intent payIntent = pay(charge);
        // A zero total skips the payment channels and starts ZeroPayActivity, which submits the
        // order and finishes on its own.
        assertEquals(ZeroPayActivity.class.getName(), payIntent.getComponent().getClassName());
        ZeroPayActivity zero = Robolectric.buildActivity(ZeroPayActivity.class, payIntent).setup().get();
        TestSupport.waitUntil(zero::isFinishing);
        assertEquals(200, shadowOf(zero).getResultCode());
        // The coupon has been used up, so none remain for a 10-yuan order.
        assertTrue(ApiClient.getInstance(app).getCoupons(10).isEmpty());
        returnResult(charge, payIntent, zero);
        assertEquals(Arrays.asList("success 0.0"), results);
    }

    @Test
    public void closeFinishes_andRebateOpensGameBoxOrInvitePage() throws Exception {
        ChargeActivity charge = open();
        // Without the game box installed, the rebate link opens the invite URL with the invite
        // code appended.
        charge.findViewById(id("charge_text_fanli")).performClick();
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, invite.getAction());
        assertEquals(UConstants.getUrlInvite() + ValnonorSDKAppService.inviteCode, invite.getDataString());

        // Once a package under UConstants.URL_APP_BOX with a launcher activity is installed, the
        // same tap launches that activity instead, with actionId 6.
        PackageInfo box = new PackageInfo();
        box.packageName = UConstants.URL_APP_BOX;
        shadowOf(app.getPackageManager()).installPackage(box);
        ComponentName main = new ComponentName(UConstants.URL_APP_BOX, UConstants.URL_APP_BOX + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        charge.findViewById(id("charge_text_fanli")).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
        assertEquals(6, launch.getIntExtra("actionId", 0));

        // Nothing else has been started, so the close button only finishes the screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        charge.findViewById(id("clear")).performClick();
        assertTrue(charge.isFinishing());
    }
}
