/*
 * Tests the floating home page. setUp registers a unique user on the test server, marks it logged
 * in with the float window enabled and the panel aligned left, and shows the float button over a
 * bare Activity. The helpers find float windows through Robolectric's window manager shadow, with
 * the newest window last, and look up views and drawables by name through MResource. Tests seed
 * news, balances and config through TestSupport.admin and open the home page from the float
 * button. They then check texts, drawables, gravities, WebView URLs and started intents. tearDown
 * closes every float window, so each test starts with none.
 */
package com.valnonor.sdk.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.FloatConfirmDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private Activity activity;
    private String user;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // A unique name per test keeps data seeded on the shared server from mixing between tests.
        user = "home" + System.nanoTime() % 100000000;
        // A started bare Activity supplies the Context and the window manager that the float
        // windows attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1, ApiClient.getInstance(activity).quickRegister(user, "pw123456").code);
        // userInfo is set directly, so the SDK sees a logged-in user without a login screen.
        ValnonorSDKAppService.userInfo = new ValnonorUserInfo();
        ValnonorSDKAppService.userInfo.username = user;
        ValnonorSDKAppService.floatEnabled = true;
        // Static state, reset so that every test starts with the panel on the left.
        HomePageView.alignLeft = true;
        // Cleared so that a listener set in switchAccountTellsGameAndClosesEverything does not
        // carry over into other tests.
        FloatWindowManager.logoutListener = null;
        FloatWindowManager.show(activity);
    }

    @After
    public void tearDown() {
        FloatWindowManager.closeAll();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl shadow = Shadow.extract(activity.getSystemService(WindowManager.class));
        // Views added through the window manager, in the order they were added, so the last one is
        // the topmost window.
        return shadow.getViews();
    }

    private int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    private int drawable(String name) {
        return MResource.getIdByName(activity, "drawable", name);
    }

    /** The topmost float window that holds the view, or null. */
    private View window(String name) {
        View found = null;
        for (View view : windows()) {
            // found keeps being overwritten, so the last matching window wins. With the home page
            // and a web page both holding the view, the web page is returned.
            found = view.findViewById(id(name)) != null ? view : found;
        }
        return found;
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private void click(View root, String name) {
        root.findViewById(id(name)).performClick();
    }

    private static String news(String tag, String title, String url) throws Exception {
        // Only the tag is URL-encoded, so titles and URLs passed here must not contain characters
        // that need escaping.
        return TestSupport.admin("news?tag=" + URLEncoder.encode(tag, "UTF-8") + "&title=" + title + "&url=" + url);
    }

    /** Taps the float button and waits for the home page's data. */
    private View openHome() throws Exception {
        View button = window("float_button");
        button.performClick();
        // The float button hides while the home page is open.
        assertEquals(View.GONE, button.getVisibility());
        View home = window("main_user");
        // main_user stays empty until the main info request answers, so non-empty text means the
        // data has arrived.
        TestSupport.waitUntil(() -> text(home, "main_user").length() > 0);
        return home;
    }

    /** Opens a page from the home page and returns the URL its WebView loads, then goes back. */
    private String openWebPage(View home, String name) {
        click(home, name);
        View page = window("wv_content");
        // The page must open as the topmost window, and tv_back must remove it, so the next call
        // starts again from the home page.
        assertEquals(page, windows().get(windows().size() - 1));
        String url = shadowOf((WebView) page.findViewById(id("wv_content"))).getLastLoadedUrl();
        click(page, "tv_back");
        assertFalse(windows().contains(page));
        return url;
    }

    private void assertSigned(String base, String url) {
        String time = Uri.parse(url).getQueryParameter("logintime");
        // Signed pages carry gameid, username, logintime and sign in that order. sign is the MD5
        // of the username, the app key and the time read back from the URL itself.
        assertEquals(base + "?gameid=" + ValnonorSDKAppService.gameId + "&username=" + user + "&logintime=" + time
                + "&sign=" + Md5Util.md5("username=" + user + "&appkey=YOUR_APP_KEY&logintime=" + time), url);
    }

    @Test
    public void floatButtonOpensHomePageAndBackBringsButtonBack() throws Exception {
        View home = openHome();
        // Robolectric defaults to portrait, so the panel sits at the bottom and the direction
        // toggle is hidden.
        assertTrue(HomePageView.isPortrait);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) home.getLayoutParams()).gravity);
        assertEquals(View.GONE, home.findViewById(id("lin_show_direction")).getVisibility());
        click(home, "back");
        // Idles 500 ms of looper time so that delayed callbacks from the back tap run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(window("main_user"));
        assertEquals(View.VISIBLE, window("float_button").getVisibility());
    }

    @Test
    public void homePageShowsMainInfoAndThreeNewestNews() throws Exception {
        // Seeds 100 platform coins, a rebate text and four news items, added oldest first.
        TestSupport.admin("balance?username=" + user + "&ptb=100");
        TestSupport.admin("config?fanli=" + URLEncoder.encode("充值返利10%", "UTF-8"));
        news("活动", "act" + user, "http://a/act");
        news("攻略", "old" + user, "http://a/old");
        news("新闻", "n2" + user, "http://a/n2");
        // The last item added is the newest, so n1 heads the list and, being the newest 活动 item,
        // also fills the activity line. act is only the fourth newest and is left out of the three
        // rows.
        news("活动", "n1" + user, "http://a/n1");
        View home = openHome();
        // main_li_3 becomes visible only once the third news row is filled, which shows that the
        // news request has answered.
        TestSupport.waitUntil(() -> home.findViewById(id("main_li_3")).getVisibility() == View.VISIBLE);
        assertEquals("玩家" + user, text(home, "main_user"));
        // The balance is shown as a double, so 100 is displayed as 100.0.
        assertEquals("平台币 ：100.0个", text(home, "main_ttb"));
        assertEquals("充值返利10%", text(home, "main_fanli"));
        assertEquals("n1" + user, text(home, "main_activity"));
        // A newly registered user gets main_authentication_img1;
        // realNameRefusesEmptyFieldsAndMarksCertified checks that it changes to img2.
        assertEquals(drawable("main_authentication_img1"),
                shadowOf(((ImageView) home.findViewById(id("main_renzheng"))).getDrawable()).getCreatedFromResId());
        // Each row gives the title prefix, the tag text and the tag background. 活动 goes with
        // valnonor_red_bg and 新闻 with valnonor_blue; the background for 攻略 is not checked.
        String[][] rows = {{"n1", "活动", "valnonor_red_bg"}, {"n2", "新闻", "valnonor_blue"}, {"old", "攻略", null}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0] + user, text(home, "main_gonglue" + (i + 1)));
            TextView tag = home.findViewById(id("main_li" + (i + 1) + "_tag"));
            assertEquals(rows[i][1], tag.getText().toString());
            if (rows[i][2] != null) {
                assertEquals(drawable(rows[i][2]), shadowOf(tag.getBackground()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void menuItemsAndNewsListOpenTheirPages() throws Exception {
        View home = openHome();
        // Menu items re2 to re5 open the account, gift, settings and service pages, each with
        // signed query parameters.
        assertSigned(UConstants.getUrlAccount(), openWebPage(home, "valnonor_re2"));
        assertSigned(UConstants.getUrlGift(), openWebPage(home, "valnonor_re3"));
        assertSigned(UConstants.getUrlSettings(), openWebPage(home, "valnonor_re4"));
        assertSigned(UConstants.getUrlService(), openWebPage(home, "valnonor_re5"));

        // This item is added after the home page has loaded, so only the news list's own request
        // can show it.
        news("新闻", "list" + user, "http://a/list");
        click(home, "main_gonglue_more");
        View newsPage = window("news_list");
        ViewGroup list = newsPage.findViewById(id("news_list"));
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        // List rows show the tag in brackets before the title.
        assertEquals("[新闻] list" + user, ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        // The detail page opens as the topmost window, with its own title and the item's URL.
        View detail = windows().get(windows().size() - 1);
        assertEquals("资讯攻略", text(detail, "tv_charge_title"));
        assertEquals("http://a/list", shadowOf((WebView) detail.findViewById(id("wv_content"))).getLastLoadedUrl());
        click(detail, "tv_back");
        // Closing the detail page returns to the news list, and closing the list leaves the same
        // home page on top.
        assertEquals(newsPage, windows().get(windows().size() - 1));
        click(newsPage, "news_back");
        assertNull(window("news_list"));
        assertEquals(home, window("main_user"));
    }

    @Test
    public void newsRowsAndActivityOpenTheirDetailPages() throws Exception {
        // The items are added oldest first, so rows 1 to 3 hold r1, r2 and r3. r3, the only 活动
        // item, is behind both activity links.
        news("活动", "r3" + user, "http://a/r3");
        news("新闻", "r2" + user, "http://a/r2");
        news("新闻", "r1" + user, "http://a/r1");
        View home = openHome();
        TestSupport.waitUntil(() -> home.findViewById(id("main_li_3")).getVisibility() == View.VISIBLE);
        assertEquals("http://a/r1", openWebPage(home, "main_li_1"));
        assertEquals("http://a/r2", openWebPage(home, "main_li_2"));
        assertEquals("http://a/r3", openWebPage(home, "main_li_3"));
        assertEquals("http://a/r3", openWebPage(home, "main_activity"));
        assertEquals("http://a/r3", openWebPage(home, "mian_re_huodong"));
    }

    @Test
    public void activityTapsWithoutMainInfoOpenNothing() throws Exception {
        // A username the server does not know means no main info arrives, so the activity taps
        // have nothing to open.
        ValnonorSDKAppService.userInfo.username = "nobody" + user;
        window("float_button").performClick();
        View home = window("main_user");
        // The windows are counted right after opening, without waiting, and counted again after
        // both taps.
        int open = windows().size();
        click(home, "main_activity");
        click(home, "mian_re_huodong");
        assertEquals(open, windows().size());
    }

    @Test
    public void realNameRefusesEmptyFieldsAndMarksCertified() throws Exception {
        View home = openHome();
        ImageView auth = home.findViewById(id("main_renzheng"));
        // The form is first opened and closed with auth_back, to check that back removes it.
        auth.performClick();
        View page = window("auth_submit");
        click(page, "auth_back");
        assertNull(window("auth_submit"));
        auth.performClick();
        page = window("auth_submit");
        // An empty name is checked before the id number, so the two toasts come in this order.
        click(page, "auth_submit");
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) page.findViewById(id("auth_name"))).setText("张三");
        click(page, "auth_submit");
        assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
        ((TextView) page.findViewById(id("auth_id"))).setText("1234");
        click(page, "auth_submit");
        // The refusal arrives asynchronously, hence the wait, and the form stays open afterwards.
        TestSupport.waitUntil(() -> "姓名或身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(windows().contains(page));
        ((TextView) page.findViewById(id("auth_id"))).setText("11010119900307123X");
        click(page, "auth_submit");
        View submitted = page;
        // A valid submission closes the form, switches the icon to img2 and makes it no longer
        // clickable.
        TestSupport.waitUntil(() -> !windows().contains(submitted));
        assertEquals(drawable("main_authentication_img2"), shadowOf(auth.getDrawable()).getCreatedFromResId());
        assertFalse(auth.isClickable());

        // a new home page reads the certified state from the server
        FloatWindowManager.closeAll();
        FloatWindowManager.show(activity);
        ImageView again = openHome().findViewById(id("main_renzheng"));
        // Waits because the certified icon can only come from the main info answer of the rebuilt
        // page.
        TestSupport.waitUntil(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == drawable("main_authentication_img2"));
    }

    @Test
    public void coinIconOpensPersonalCentre() throws Exception {
        // The coin icon starts FloatWebActivity rather than a float window, with the personal
        // centre title and a signed user URL.
        click(openHome(), "main_coin");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("个人中心", intent.getStringExtra("title"));
        assertSigned(UConstants.getURL_Float_USER(), intent.getStringExtra("url"));
    }

    @Test
    @Config(qualifiers = "land")
    public void directionIconMovesPanelInLandscape() throws Exception {
        View home = openHome();
        assertFalse(HomePageView.isPortrait);
        assertEquals(View.VISIBLE, home.findViewById(id("lin_show_direction")).getVisibility());
        ImageView direction = home.findViewById(id("show_direction"));
        assertEquals(Gravity.LEFT | Gravity.TOP, ((WindowManager.LayoutParams) home.getLayoutParams()).gravity);
        direction.performClick();
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((WindowManager.LayoutParams) home.getLayoutParams()).gravity);
        assertEquals(drawable("valnonor_safe_close"), shadowOf(direction.getDrawable()).getCreatedFromResId());
        direction.performClick();
        assertEquals(Gravity.LEFT | Gravity.TOP, ((WindowManager.LayoutParams) home.getLayoutParams()).gravity);
        assertEquals(drawable("valnonor_safe_open"), shadowOf(direction.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rebateButtonExpandsAndCollapsesText() throws Exception {
        // Six lines of rebate text is more than the four shown when collapsed, so expanding has
        // something to reveal.
        TestSupport.admin("config?fanli=" + URLEncoder.encode("1\n2\n3\n4\n5\n6", "UTF-8"));
        View home = openHome();
        TextView rebate = home.findViewById(id("main_fanli"));
        ImageView arrow = home.findViewById(id("main_jiantou"));
        // Waits until layout has measured at least four lines before toggling.
        TestSupport.waitUntil(() -> rebate.getLineCount() >= 4);
        click(home, "main_fanli_button");
        // Expanded means at most 100 lines and the 收起 label; collapsing goes back to 4 lines.
        assertEquals(100, rebate.getMaxLines());
        assertEquals("收起", text(home, "main_fanli_button"));
        assertEquals(drawable("valnonor_jiantou_top"), shadowOf(arrow.getDrawable()).getCreatedFromResId());
        click(home, "main_fanli_button");
        assertEquals(4, rebate.getMaxLines());
        assertEquals("查看所有福利", text(home, "main_fanli_button"));
        assertEquals(drawable("valnonor_jiantou_button"), shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gameBoxLinksOpenBoxWhenInstalledElseInvitePage() throws Exception {
        View home = openHome();
        String[] links = {"main_gold", "main_fanli_text1", "main_fanli_text2"};
        // While the box app is missing, all three links open the invite page with the invite code.
        for (String link : links) {
            click(home, link);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(UConstants.getUrlInvite() + ValnonorSDKAppService.inviteCode, intent.getDataString());
        }
        ComponentName box = new ComponentName(UConstants.URL_APP_BOX, UConstants.URL_APP_BOX + ".Main");
        // Registering a launcher activity for the box package makes it count as installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(box);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(box, launcher);
        // The expected actionId for each link: 4 for main_gold and 6 for both rebate texts.
        int[] actionIds = {4, 6, 6};
        for (int i = 0; i < links.length; i++) {
            click(home, links[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(box, intent.getComponent());
            assertEquals(actionIds[i], intent.getIntExtra("actionId", 0));
        }
    }

    @Test
    public void floatSwitchAsksThenClosesEveryFloatWindow() throws Exception {
        View home = openHome();
        // A web page is opened first, so the test can check that turning the float off also
        // removes it.
        click(home, "valnonor_re2");
        click(home, "float_open_close");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatConfirmDialog);
        // Cancel closes only the dialog and leaves the float enabled and every window in place.
        dialog.findViewById(id("btn_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ValnonorSDKAppService.floatEnabled);
        assertEquals(home, window("main_user"));
        click(home, "float_open_close");
        // Confirm turns the float off and removes the home page, the open web page and the float
        // button.
        ShadowDialog.getLatestDialog().findViewById(id("btn_confirm")).performClick();
        assertFalse(ValnonorSDKAppService.floatEnabled);
        assertNull(window("main_user"));
        assertNull(window("wv_content"));
        assertNull(window("float_button"));
    }

    @Test
    public void switchAccountTellsGameAndClosesEverything() throws Exception {
        LogoutcallBack[] told = new LogoutcallBack[1];
        // Keeps the callback so the test can check the username handed to the game.
        FloatWindowManager.logoutListener = callBack -> told[0] = callBack;
        View home = openHome();
        click(home, "valnonor_re3");
        click(home, "switch_text");
        // The listener gets the old username, while userInfo is cleared and every float window is
        // closed.
        assertEquals(user, told[0].username);
        assertNull(ValnonorSDKAppService.userInfo);
        assertNull(window("main_user"));
        assertNull(window("wv_content"));
        assertNull(window("float_button"));
    }
}
