/*
 * Builds the identity verification page from an inflated layout. The back button reports false to
 * the callback, and submit sends the entered real name and ID number to the server off the main
 * thread. A result code of 1 reports true. Any other code shows the server's data field in a toast
 * and leaves the page open for another try.
 */
package com.valnonor.sdk.homepage;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCodeTwo;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证：提交姓名和身份证号，成功时 sendMessage(true)
 */
public class AuthPage {

    public static LinearLayout create(final Context context, final HamePageMessage callback) {
        LinearLayout page = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_auth_page"), null);
        final EditText nameEdit = page.findViewById(MResource.getIdByName(context, "id", "auth_name"));
        final EditText idEdit = page.findViewById(MResource.getIdByName(context, "id", "auth_id"));
        page.findViewById(MResource.getIdByName(context, "id", "auth_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False tells the owner the page was left without verification.
                callback.sendMessage(false);
            }
        });
        page.findViewById(MResource.getIdByName(context, "id", "auth_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameEdit.getText().toString();
                final String idcard = idEdit.getText().toString();
                // Only an exactly empty string is rejected, so whitespace-only input is still sent
                // to the server.
                if (name.equals("")) {
                    Toast.makeText(context, "请填写真实姓名", Toast.LENGTH_LONG).show();
                } else if (idcard.equals("")) {
                    Toast.makeText(context, "请填写身份证号", Toast.LENGTH_LONG).show();
                } else {
                    // The request runs on a background thread, and onPostExecute returns to the
                    // main thread before touching the callback and toasts.
                    new AsyncTask<Void, Void, ResultCodeTwo>() {
                        @Override
                        protected ResultCodeTwo doInBackground(Void... params) {
                            JSONObject obj = new JSONObject();
                            try {
                                // Reads the username from the shared user info, so this page needs
                                // a completed login first. The keys i, r, id and g are the field
                                // names the request carries.
                                obj.put("i", ValnonorSDKAppService.userInfo.username);
                                obj.put("r", name);
                                obj.put("id", idcard);
                                obj.put("g", ValnonorSDKAppService.appId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return ApiClient.getInstance(context).submitIdentify(obj.toString());
                        }

                        @Override
                        protected void onPostExecute(ResultCodeTwo result) {
                            // Code 1 is the only value treated as success.
                            if (result.code == 1) {
                                callback.sendMessage(true);
                            } else {
                                // Concatenating with an empty string turns a null data field into
                                // the text null instead of throwing.
                                Toast.makeText(context, result.data + "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }
            }
        });
        return page;
    }
}
