/*
 * Final login step. It lists the logged-in user's trumpet accounts, fetched in the background, and
 * a tap on one completes the login. pick records the chosen name in the shared user info, marks
 * the service as logged in, and hands a signed login callback to the listener that LoginActivity
 * sets before calling start.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;

import java.util.List;

/**
 * 选择小号：选中后登录完成，把登录信息交给游戏
 */
public class TrumpetActivity extends Activity {

    /**
     * Static, so it has to be set through setLoginListener before this screen is started.
     */
    private static OnLoginListener loginListener;

    public static void setLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TrumpetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_trumpet"));
        final ListView listView = findViewById(MResource.getIdByName(this, "id", "lv_trumpet"));
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Needs the shared user info that the login step set.
                return ApiClient.getInstance(TrumpetActivity.this).getTrumpetList(ValnonorSDKAppService.userInfo.username);
            }

            @Override
            protected void onPostExecute(final List<String> names) {
                // A null list shows a failure toast and leaves the screen with no entries.
                if (names == null) {
                    Toast.makeText(TrumpetActivity.this, "\u83b7\u53d6\u5c0f\u53f7\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                }
                listView.setAdapter(new ArrayAdapter<String>(TrumpetActivity.this,
                        android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // names is final and is the list the adapter shows, so position maps
                        // straight to the tapped name.
                        pick(names.get(position));
                    }
                });
            }
        }.execute();
    }

    private void pick(String trumpetUsername) {
        // Later orders read trumpetusername from here, as AccountPayActivity does.
        ValnonorSDKAppService.userInfo.trumpetusername = trumpetUsername;
        ValnonorSDKAppService.isLogin = true;
        LogincallBack callBack = new LogincallBack();
        callBack.username = trumpetUsername;
        // Login time in whole seconds; for example, 12345678 ms gives 12345.
        callBack.logintime = System.currentTimeMillis() / 1000;
        // The signature is the MD5 of username, app key text and logintime joined as a query
        // string, using the same seconds value stored in logintime.
        callBack.sign = Md5Util.md5("username=" + trumpetUsername + "&appkey=YOUR_APP_KEY&logintime=" + callBack.logintime);
        loginListener.loginSuccess(callBack);
        // The login screen has already finished itself, so closing here ends the login flow.
        finish();
    }
}
