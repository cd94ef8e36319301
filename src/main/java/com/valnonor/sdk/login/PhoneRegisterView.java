/*
 * Builds the phone registration form, checks its input, registers the account with the server and
 * then logs the new user in. The send-code button asks ApiClient for an SMS code on a background
 * AsyncTask; on success it starts a 60-second SmsCountdownTimer on that button. Submit checks the
 * agreement flag and every field, then register packs the inputs together with ids from
 * ValnonorSDKAppService into a JSON body for phoneRegister. On a code 1 reply the listener's login
 * gets the credentials returned by the server, and the registration is reported to three analytics
 * libraries. The agreement flag is static, so every instance of this view shares its state.
 */
package com.valnonor.sdk.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.GameReportHelper;
import com.umeng.analytics.MobclickAgent;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCodeTwo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SmsCountdownTimer;
import com.valnonor.sdk.util.UConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterView {
    private FragmentActivity activity;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText codeInput;
    private TextView submitButton;
    private TextView agreementLink;
    private ImageView agreeIcon;
    private Button sendCodeButton;

    private View rootView;

    /**
     * Static and true at class load, so a toggle made in one PhoneRegisterView is still in effect
     * for the next one created in the same process. QuickRegisterView keeps its own separate flag.
     */
    private static boolean agreed = true;

    /**
     * Kept as a field because register's onPostExecute runs after the constructor has returned and
     * still needs it.
     */
    private LoginActivity.LoginActivityListener callback;

    public PhoneRegisterView(final FragmentActivity activity, LoginActivity.LoginActivityListener callback) {
        this.activity = activity;
        this.callback = callback;
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(MResource.getIdByName(activity, "layout",
                "login_phone"), null);

        sendCodeButton = rootView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
        codeInput = rootView.findViewById(MResource.getIdByName(activity,
                "id", "et_yzm"));
        phoneInput = rootView.findViewById(MResource.getIdByName(activity,
                "id", "et_phone"));
        passwordInput = rootView.findViewById(MResource.getIdByName(activity,
                "id", "et_password"));
        submitButton = rootView.findViewById(MResource.getIdByName(activity,
                "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checks run in the order agreement, code, phone, password. Only the first failing
                // check shows a toast, and nothing is sent until all of them pass.
                if (!agreed) {
                    Toast.makeText(activity, "\u8bf7\u5148\u540c\u610f\u7528\u6237\u9690\u79c1\u534f\u8bae", Toast.LENGTH_SHORT).show();
                } else if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u624b\u673a\u7684\u9a8c\u8bc1\u7801",
                            Toast.LENGTH_SHORT).show();
                } else if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "\u8bf7\u586b\u5199\u624b\u673a\u53f7",
                            Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "\u8bf7\u586b\u5199\u5bc6\u7801",
                            Toast.LENGTH_SHORT).show();
                } else {
                    register(phoneInput.getText().toString(), passwordInput.getText().toString(), codeInput.getText().toString());
                }
            }
        });

        agreeIcon = rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the shared flag and swaps the icon drawable; the icon is the only
                // on-screen sign of the current state.
                if (agreed) {
                    agreed = false;
                    agreeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_corner_square"));
                } else {
                    agreed = true;
                    agreeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_crossout"));
                }
            }
        });
        agreementLink = rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        agreementLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        FloatWebActivity.class);
                intent.putExtra("title", "\u7528\u6237\u9690\u79c1\u534f\u8bae");
                intent.putExtra("url", UConstants.getUrlUserAgrement());
                // No FLAG_ACTIVITY_NEW_TASK is set here, unlike OrdinaryLoginView, so the page
                // opens in the current activity's task.
                activity.startActivity(intent);
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the format of the number is left to the server.
                if (phoneInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7",
                            Toast.LENGTH_SHORT).show();
                } else {
                    sendVerifyCode(phoneInput.getText().toString());
                }
            }
        });
    }

    //发送验证码
    private void sendVerifyCode(final String phone) {
        new AsyncTask<Void, Void, ResultCodeTwo>() {

            @Override
            protected ResultCodeTwo doInBackground(Void... arg0) {
                // Runs off the UI thread. Its return value is delivered to onPostExecute, which
                // runs back on the UI thread.
                return ApiClient.getInstance(activity).sendSmsCode(phone, "4");
            }

            @Override
            protected void onPostExecute(ResultCodeTwo result) {
                super.onPostExecute(result);
                // On code 1 the button gets a countdown of 1000 × 60 = 60,000 ms ticking every
                // 1,000 ms, which is 60 ticks. Any other code shows the server's msg, or a fixed
                // message when msg is null.
                if (result.code == 1) {
                    new SmsCountdownTimer(activity, sendCodeButton, 1000L * 60, 1000L).start();
                    Toast.makeText(activity, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f,\u8bf7\u67e5\u770b\u624b\u673a!", Toast.LENGTH_SHORT)
                            .show();
                } else
                    Toast.makeText(activity, result.msg == null ? "\u53c2\u6570\u9519\u8bef" : result.msg, Toast.LENGTH_SHORT)
                            .show();
            }

        }.execute();
    }

    private void register(final String phone, final String password, final String smscode) {
        new AsyncTask<Void, Void, ResultCodeTwo>() {

            @Override
            protected ResultCodeTwo doInBackground(Void... arg0) {
                // The single-letter keys are the field names sent to phoneRegister. A
                // JSONException is only printed, and the body is still sent with whatever keys
                // were added before the failure.
                JSONObject object = new JSONObject();
                try {
                    object.put("z", phone);
                    object.put("b", password);
                    object.put("c", ValnonorSDKAppService.deviceMsg.device);
                    object.put("d", ValnonorSDKAppService.gameId);
                    object.put("e", ValnonorSDKAppService.deviceMsg.imeil);
                    object.put("f", ValnonorSDKAppService.agentId);
                    object.put("x", ValnonorSDKAppService.appId);
                    object.put("h", ValnonorSDKAppService.deviceMsg.deviceinfo);
                    object.put("i", smscode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text becomes the request; the ResultCodeTwo returned by phoneRegister
                // picks the branch in onPostExecute.
                return ApiClient.getInstance(activity).phoneRegister(object.toString());
            }

            @Override
            protected void onPostExecute(final ResultCodeTwo result) {
                super.onPostExecute(result);
                try {
                    // Wrapped in try/catch so that a failure to close the dialog does not stop the
                    // result from being handled.
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    // Code -7 has its own toast, code 1 logs in, and any other code shows
                    // result.msg as the server sent it.
                    if (result.code == -7) {
                        Toast.makeText(activity, "\u6b64\u624b\u673a\u53f7\u5df2\u7ecf\u6ce8\u518c\u8fc7!", Toast.LENGTH_SHORT)
                                .show();
                    } else if (result.code == 1) {
                        // Logs in with result.username and result.password from the reply, not
                        // with the phone number and password typed into the form.
                        callback.login(result.username,result.password);
                        // Registration is reported to the analytics libraries only after login has
                        // been triggered. The Umeng event carries the returned username under the
                        // key "userid".
                        BaiduAction.logAction("REGISTER");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("userid", result.username);
                        MobclickAgent.onEventObject(activity.getApplicationContext(), "__register", map);// 友盟统计注册用户userid
                        GameReportHelper.onEventRegister("phoneregister", true);// 抖音统计注册，参数为注册方式
                    } else {
                        Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // This branch runs only when result is null, so strErr is always the fixed
                    // fallback message.
                    String strErr = result != null ? result.msg
                            : "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef\uff0c\u8bf7\u60a8\u8054\u7cfb\u5ba2\u670d";
                    Toast.makeText(activity, strErr, Toast.LENGTH_SHORT)
                            .show();
                }
            }

        }.execute();
    }


    /**
     * Returns the root that was inflated without a parent; the caller attaches it to a container.
     */
    public View getView() {
        return rootView;
    }
}
