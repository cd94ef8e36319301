// An example that plays the game's part, under Robolectric, against the stand-in platform server:
// the host's set-up and the player's taps, nothing more. Run: mvn -q test -Dtest=GameExample
package example;

import static com.valnonor.sdk.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bririnix.baselibrary.entity.GamePropsInfo;
import com.bririnix.baselibrary.entity.SdkLoginResult;
import com.bririnix.baselibrary.http.request.PayCreateRequest;
import com.bririnix.baselibrary.interfaceevent.UserLoginEvent;
import com.bririnix.baselibrary.util.GetMetaData;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.ui.WaitConfirmationActivity;
import com.valnonor.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import platform.PlatformServer;

/**
 * Runs under Robolectric, so the SDK's activities, the package manager and the window manager all
 * work inside the JVM. Each step waits on a condition instead of sleeping, because the base
 * library's requests run on their own thread and answer later.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * This is the Robolectric application. Its package info carries the meta-data settings, and
     * every view id is looked up against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-slot holder that the callbacks write into, since lambdas and anonymous classes cannot
     * assign to a local variable. It is reset to null before each step, so a wait only sees that
     * step's result.
     */
    private final Object[] got = new Object[1];

    @Test
    public void play() throws Exception {
        // The host: its settings (manifest meta-data) point at a stand-in server on this machine.
        PlatformServer server = new PlatformServer(0);
        // The meta-data must be written into the package info before either init reads it. Both
        // server keys point at the same server.
        Bundle settings = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        settings.putString("VALNONOR_SERVER_URL", server.url());
        settings.putString("BASE_SERVER_URL", server.url());
        // Loads the base library's server url now. Otherwise MCSdkRequest would only init lazily
        // on its first post, when it finds the url still "".
        GetMetaData.getInstance().init(app);
        // Reads the SDK's own settings and fills its device details.
        ValnonorSDKAppService.init(app);

        // Login: the player registers on the quick-register tab, then picks a sub-account.
        LoginActivity.loginListener = new OnLoginListener() {
            public void loginSuccess(LogincallBack callBack) {
                got[0] = callBack;
            }

            public void loginError(LoginErrorMsg error) {
                System.out.println("login error: " + error.msg);
            }
        };
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are tapped.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, "tv_tab_quick");
        tap(login, "sumbit");
        // Single-element array, because the lambda below needs an effectively final local to write
        // into.
        Intent[] next = new Intent[1];
        // Polls until login has started its next activity. That intent then carries login's data
        // on to the sub-account screen.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Built with the intent captured above, so the screen receives what login passed to it.
        TrumpetActivity trumpets = Robolectric.buildActivity(TrumpetActivity.class, next[0]).setup().get();
        ListView list = trumpets.findViewById(id("lv_trumpet"));
        // The adapter appears only once the sub-account list has arrived.
        waitUntil(() -> list.getAdapter() != null);
        // Clicks row 0, the first sub-account. The cast below expects loginSuccess to have stored
        // a LogincallBack in got[0] by then.
        list.performItemClick(null, 0, 0);
        LogincallBack player = (LogincallBack) got[0];
        System.out.println("login: " + player);

        // The game verifies the login with the base library.
        Map<String, String> channelData = new HashMap<>();
        channelData.put("username", player.username);
        channelData.put("logintime", String.valueOf(player.logintime));
        channelData.put("sign", player.sign);
        UserLoginEvent.getInstance().setmLoginListener(result -> got[0] = result);
        // Cleared so the wait below cannot match the earlier login callback.
        got[0] = null;
        UserLoginEvent.getInstance().startLogin(app, 1, channelData);
        waitUntil(() -> got[0] instanceof SdkLoginResult);
        System.out.println("verified: " + got[0]);

        // The float button, and the home page it opens.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FloatWindowManager.show(game);
        // The float button and the home page are separate windows, not part of the activity's
        // layout, so they are found through the window manager's shadow.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(WindowManager.class));
        // The click hides the button and opens the home page.
        find(windows, "float_button").performClick();
        TextView name = (TextView) find(windows, "main_user");
        // Waits until the home page has filled in the user name.
        waitUntil(() -> name.getText().length() > 0);
        System.out.println("home page: " + name.getText() + ", " + ((TextView) find(windows, "main_ttb")).getText());

        // An order for 6 yuan, created with the base library.
        GamePropsInfo props = new GamePropsInfo();
        props.setGameOrderId("G1001");
        props.setServerId("1");
        props.setServerName("S1");
        props.setRoleId("r1");
        props.setRoleName("hero");
        props.setRoleLevel("10");
        props.setPropsId("p60");
        props.setPropsName("60 gems");
        // The price is text in yuan: "6" here, which matches the 6d money extra passed to the
        // charge screen below.
        props.setPropsPriceAtYuan("6");
        got[0] = null;
        // The request posts its result as msg.obj on a main-looper handler, and that message is
        // stored in got[0].
        new PayCreateRequest(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.obj;
            }
        }).post(app, props);
        waitUntil(() -> got[0] != null);
        System.out.println("order: " + got[0]);

        // The player has 100 platform coins and pays the order with them on the charge screen.
        try (InputStream in = new URL(server.url() + "admin/balance?username="
                + ValnonorSDKAppService.userInfo.username + "&ptb=100").openStream()) {
            in.readAllBytes();
        }
        // Static listener, set before ChargeActivity is built.
        ChargeActivity.chargerListener = new OnChargerListener() {
            public void paymentSuccess(PaymentCallbackInfo info) {
                System.out.println("paid: " + info.money);
            }

            public void paymentError(PaymentCallbackInfo info) {
                System.out.println("not paid: " + info.msg);
            }
        };
        Intent order = new Intent(game, ChargeActivity.class).putExtra("money", 6d).putExtra("discount", 1d)
                .putExtra("productname", props.getPropsName()).putExtra("productdesc", props.getPropsName())
                .putExtra("roleid", props.getRoleId()).putExtra("serverid", props.getServerId());
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, order).setup().get();
        ListView channels = charge.findViewById(id("lv_pay"));
        // Waits until the payment channel rows are laid out, then picks the first one.
        waitUntil(() -> channels.getChildCount() > 0);
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        tap(charge, "btn_pay");
        // Tapping pay starts the confirmation screen for a result. Its intent is taken from the
        // charge activity's shadow.
        Intent confirmIntent = shadowOf(charge).getNextStartedActivityForResult().intent;
        WaitConfirmationActivity confirm = Robolectric.buildActivity(WaitConfirmationActivity.class, confirmIntent)
                .setup().get();
        System.out.println("confirm: " + ((TextView) confirm.findViewById(id("tv_pay_amount"))).getText());
        tap(confirm, "btn_confirm");
        // The confirm tap finishes the screen asynchronously, so the test waits for finishing.
        waitUntil(confirm::isFinishing);
        // Robolectric does not deliver results between activities by itself. This hands the
        // confirmation's result code and intent back to the charge screen's onActivityResult.
        shadowOf(charge).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        server.stop();
    }

    /**
     * SDK views are found by resource name through MResource, not by R constants.
     */
    private int id(String name) {
        return MResource.getIdByName(app, "id", name);
    }

    /**
     * Checks each window the manager holds and returns the first view with that id. It returns
     * null when no window has it, and the caller then fails on the cast or the click.
     */
    private View find(ShadowWindowManagerImpl windows, String view) {
        for (View window : windows.getViews()) {
            if (window.findViewById(id(view)) != null) {
                return window.findViewById(id(view));
            }
        }
        return null;
    }

    /**
     * Throws a NullPointerException when the activity has no view with that name.
     */
    private void tap(Activity activity, String view) {
        View target = activity.findViewById(id(view));
        target.performClick();
    }
}
