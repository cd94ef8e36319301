/*
 * Runs a payment screen. onCreate reads the order fields from the launching intent, picks payUrl
 * from the payId extra, sets up the WebView and its client, and then starts one of two background
 * order requests. Both requests make an order id and call ApiClient.createPayOrder on a worker
 * thread. When the result code is 1, one loads the returned data URL in the WebView and the other
 * hands it to another app as ACTION_VIEW. Page URLs seen by the WebView client, the back and close
 * controls, destroy and a second resume all end the screen with result 200 or 300.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.ResultCodeTwo;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.PreferenceHelper;
import com.valnonor.sdk.util.UConstants;

import java.util.Random;

public class H5PayActivity extends Activity implements View.OnClickListener{

    private Activity activity;
    /**
     * Filled from the "payType" extra in onCreate and passed as the first createPayOrder argument.
     */
    private String payType = "";
    private WebView webView;
    private TextView backText;
    private ImageView cancelView;
    private String serverId;
    private String roleId;
    private TextView titleView;
    /**
     * Set from the "money" and "paymoney" extras, which default to 0 and 1. payMoney is also
     * copied into callbackInfo.money.
     */
    protected double payMoney, money;
    /**
     * The initial 1 is replaced in onCreate by the "discount" extra, which also defaults to 1.
     */
    private double discount = 1;
    /**
     * Counts onResume calls. The first resume after creation raises it from 0 to 1, so the second
     * resume is the one that finishes the screen.
     */
    private int resumeCount=0;
    protected String channelId = "0";
    private String orderId;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;
    /**
     * Stays empty unless payId matches a case in the onCreate switch. It is passed as the last
     * createPayOrder argument.
     */
    protected String payUrl = "";
    private PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();


    /**
     * Joins the current millisecond time with a four-digit suffix. nextInt(9999) gives 0..9998, %
     * 9000 gives 0..8999, and + 1000 gives 1000..9999. For example, 9500 % 9000 = 500, and 500 +
     * 1000 gives a suffix of 1500.
     */
    private String generateOrderId() {
        int max=9999;
        int min=1000;
        Random random = new Random();
        return System.currentTimeMillis() + "" + (random.nextInt(max) % (max - min + 1) + min);
    }

    /**
     * 获取支付链接
     */
    public void requestPayUrl() {

        // The dialog is closed in onPostExecute, and onPageFinished also tries to close it.
        LoadingDialog.show(activity, "正在努力的加载...");
        new AsyncTask<Void, Void, ResultCodeTwo>() {

            @Override
            protected ResultCodeTwo doInBackground(Void... params) {
                // orderId is written on the worker thread. requestPayIntent builds it the same way
                // but puts "6090" in front.
                orderId = generateOrderId();
                ResultCodeTwo resultCode = null;
                try {
                    // Sends the stored "imei" preference, or deviceMsg.imeil when that preference
                    // equals the empty string. Any exception during the call is printed and leaves
                    // resultCode null.
                    resultCode = ApiClient.getInstance(activity).createPayOrder(payType, payMoney, channelId, ValnonorSDKAppService.userInfo.username, ValnonorSDKAppService.userInfo.trumpetusername, roleId,
                            serverId, discount, money,
                            ValnonorSDKAppService.gameId, orderId, PreferenceHelper.getInstance(activity).getString("imei").equals("") ? ValnonorSDKAppService.deviceMsg.imeil : PreferenceHelper.getInstance(activity).getString("imei"),
                            ValnonorSDKAppService.agentId, ValnonorSDKAppService.channelCode, productName, productDesc, callbackUrl, attach,payUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCodeTwo resultCode) {
                super.onPostExecute(resultCode);
                try {
                    // Dismiss is wrapped so that a failure there does not stop the result handling
                    // below.
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    Logger.msg(e.getLocalizedMessage());
                }

                // Only code 1 counts as success, and data is then used as the page URL. A null
                // result shows a fixed message; any other code shows the server's msg.
                if (resultCode != null && 1 == resultCode.code) {
                    Logger.msg("本地服务器返回数据：：：：：" + resultCode.msg);
                    webView.loadUrl(resultCode.data);
                } else {

                    String msg = resultCode == null ? "本地服务器错误,生成预支付订单失败" : resultCode.msg;
                    Toast.makeText(H5PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();

    }

    /**
     * 获取支付链接并交给外部应用打开
     */

    public void requestPayIntent() {
        LoadingDialog.show(activity, "正在努力的加载...");
        new AsyncTask<Void, Void, ResultCodeTwo>() {

            @Override
            protected ResultCodeTwo doInBackground(Void... params) {
                // Same request as requestPayUrl apart from the "6090" prefix on the order id. Here
                // the returned URL is opened outside the WebView.
                orderId = "6090"+generateOrderId();
                ResultCodeTwo resultCode = null;
                try {
                    resultCode = ApiClient.getInstance(activity).createPayOrder(payType, payMoney, channelId, ValnonorSDKAppService.userInfo.username, ValnonorSDKAppService.userInfo.trumpetusername, roleId,
                            serverId, discount, money,
                            ValnonorSDKAppService.gameId, orderId, PreferenceHelper.getInstance(activity).getString("imei").equals("") ? ValnonorSDKAppService.deviceMsg.imeil : PreferenceHelper.getInstance(activity).getString("imei"),
                            ValnonorSDKAppService.agentId, ValnonorSDKAppService.channelCode, productName, productDesc, callbackUrl, attach,payUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCodeTwo resultCode) {
                super.onPostExecute(resultCode);
                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    Logger.msg(e.getLocalizedMessage());
                }

                if (resultCode != null && 1 == resultCode.code) {
                    Logger.msg("本地服务器返回数据：：：：：" + resultCode.msg);
                    // The URL goes to whatever app handles it as ACTION_VIEW. If none does, the
                    // exception is only logged and this screen stays open. On return, the second
                    // onResume closes it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(resultCode.data));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.msg(e.getLocalizedMessage());
                    }

                } else {

                    String msg = resultCode == null ? "本地服务器错误,生成预支付订单失败" : resultCode.msg;
                    Toast.makeText(H5PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();

    }

    @Override
    public void onBackPressed() {
        // Result 300 is set before the default back handling closes the screen, so the caller
        // receives it.
        setResult(300);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
       // Both close controls end with result 300. The two checks are independent ifs, each
       // comparing its own view id.
       if (v.getId() == backText.getId()){
           setResult(300);
           finish();
       }
        if (v.getId() == cancelView.getId()){
            setResult(300);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the view ids are looked up by name through MResource at run time.
        setContentView(MResource.getIdByName(this, "layout", "valnonor_sdk_float_web"));
        this.activity = this;
        Intent intent =getIntent();
        webView = findViewById(MResource.getIdByName(this.getApplication(),"id", "wv_content"));
        backText = findViewById(MResource.getIdByName(this.getApplication(),"id", "tv_back"));
        backText.setOnClickListener(this);
        cancelView = findViewById(MResource.getIdByName(this.getApplication(),"id", "iv_cancel"));
        cancelView.setOnClickListener(this);
        titleView = findViewById(MResource.getIdByName(this.getApplication(),"id","tv_charge_title"));
        // Only the title text is fixed here. Every other field below comes from intent extras, and
        // a missing string extra leaves its field null.
        titleView.setText("充值");
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 0);
        discount = intent.getDoubleExtra("discount", 1);
        payMoney = intent.getDoubleExtra("paymoney", 1);
        channelId = intent.getStringExtra("cid");
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl =  intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        payType=intent.getStringExtra("payType");
        callbackInfo.msg="这不是准确回调";
        callbackInfo.money=payMoney;
        // payId selects payUrl in the switch and also decides which request runs at the end of
        // onCreate. Any value outside 33 to 38 leaves payUrl empty and uses requestPayUrl.
        int payId =  intent.getIntExtra("payId",0);
        switch (payId) {
            case 33:
            case 34:
                payUrl = UConstants.getUrlNowPay();
                break;
            case 35:
            case 36:
                payUrl = UConstants.getUrlYunPay();
                break;
            case 37:
                payUrl = UConstants.getAdaWXPAY();
                break;
            case 38:
                payUrl = UConstants.getAdaALIpay();
                break;
        }


        // JavaScript and DOM storage are turned on for the loaded payment pages, and the app cache
        // is turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);//加载图片
        webView.getSettings().setAppCacheEnabled(false); // 设置缓存
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.msg("加载网页：" + url);
                boolean handled = false;
                // Only http and https load in the WebView. Other schemes go to the system as
                // ACTION_VIEW, and returning true stops the WebView from loading them, even when
                // no installed app takes the scheme.
                if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.msg(e.getLocalizedMessage());
                    }
                    handled = true;
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.msg("webViewfinish地址" + webView.getUrl());
                Logger.msg(String.valueOf(webView.getUrl().contains("queryordertz.asp")));
                // When the finished page's URL contains queryordertz.asp, the screen finishes with
                // result 300 and an intent naming ChargeActivity. The dialog is dismissed
                // afterwards in either case.
                if (webView.getUrl().contains("queryordertz.asp")) {
                    Logger.msg(String.valueOf(webView.getUrl().contains("queryordertz.asp")));
                    Intent intent = new Intent(H5PayActivity.this, ChargeActivity.class);
                    setResult(300,intent);
                    finish();
                }

                try {
                    LoadingDialog.dismiss();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling the handler stops the load of any page with a certificate error, so
                // no prompt is shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {

                    Logger.msg("webView地址" + webView.getUrl());
                    // Checks webView.getUrl() rather than the url parameter. A match on either
                    // path sets result 200 with an intent naming ChargeActivity and finishes.
                    // Exceptions raised here are caught and printed.
                    if (webView.getUrl().contains("h5/cashierPay.htm")||webView.getUrl().contains("queryordertz.asp")) {
                        Intent intent = new Intent(H5PayActivity.this, ChargeActivity.class);
                        setResult(200,intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // payId 38 goes through requestPayIntent and opens the order in another app. Every other
        // id loads the order page inside the WebView.
        if(payId==38){
            requestPayIntent();
        }else {
            requestPayUrl();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets 300 again while the activity is being destroyed.
        setResult(300);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back while the WebView has history goes back a page. Other keys take the default
        // handling, where back closes the screen through onBackPressed with result 300.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume, right after onCreate, finds the count at 0 and does nothing. The
        // second finishes with 300, for example when the user comes back from an app started by
        // requestPayIntent or shouldOverrideUrlLoading.
        if (resumeCount==1){
            setResult(300);
            finish();
        }

        resumeCount++;
    }
}
