/*
 * Builds a phone-number login screen. The caller places the view from getView; the user requests
 * an SMS code, then submits the phone number and code. Network calls run in AsyncTasks, with
 * results handled on the UI thread. A successful login records analytics events, saves the account
 * and copies the session values into static fields of ValnonorSDKAppService. Depending on the
 * returned flags, an identity dialog may come first; its submit or cancel leads to finishLogin,
 * which may show a notice and then hands over to TrumpetActivity.
 */
package com.valnonor.sdk.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.GameReportHelper;
import com.umeng.analytics.MobclickAgent;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.db.AccountStore;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.ResultCodeTwo;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.ConfirmDialog;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.PreferenceHelper;
import com.valnonor.sdk.util.SmsCountdownTimer;
import com.valnonor.sdk.util.UConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录界面
 */
public class PhoneLoginView {

  private EditText codeInput, phoneInput;
  private Button getCodeButton;
  private TextView submitView, agreementLink;
  private ImageView agreeCheck;
  /**
   * Static, so the agreement state is shared by every instance of this view. It starts true, so
   * submit is allowed without tapping the check first.
   */
  private static boolean agreed = true; // 勾选状态
  private FragmentActivity activity;
  private View rootView;
  /**
   * Built fresh in each loginWithPhone call. On success it becomes ValnonorSDKAppService.userInfo,
   * and later requests read the username through that static reference.
   */
  private ValnonorUserInfo userInfo;
  /**
   * Kept in a field so the background login's onPostExecute can dismiss the same dialog that
   * loginWithPhone showed.
   */
  private LoadingDialog loadingDialog;

  public PhoneLoginView(final FragmentActivity activity, final LoginActivity.LoginActivityListener listener) {
    this.activity = activity;
    // Layout and view ids are looked up by resource name through MResource. The view is not
    // attached here; getView hands it to the caller.
    rootView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_phone_two"), null);
    getCodeButton = rootView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
    codeInput = rootView.findViewById(MResource.getIdByName(activity, "id", "et_yzm"));
    phoneInput = rootView.findViewById(MResource.getIdByName(activity, "id", "et_phone"));
    submitView = rootView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
    submitView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in a fixed order and stop at the first failure: agreement, then code, then
        // phone. With both fields empty, the user sees the code prompt. Only emptiness is checked.
        if (!agreed) {
          Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
        } else if (codeInput.getText().toString().equals("")) {
          Toast.makeText(activity, "请输入手机的验证码", Toast.LENGTH_SHORT).show();
        } else if (phoneInput.getText().toString().equals("")) {
          Toast.makeText(activity, "请填写手机号", Toast.LENGTH_SHORT).show();
        } else {
          // Passes the raw field text without trimming.
          loginWithPhone(phoneInput.getText().toString(), codeInput.getText().toString());
        }
      }
    });
    agreeCheck = rootView.findViewById(MResource.getIdByName(activity,  "id", "iv_agree"));
    agreeCheck.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flips the static flag and swaps the icon. Unchecking shows valnonor_corner_square;
        // checking shows valnonor_crossout.
        if (agreed) {
          agreed = false;
          agreeCheck.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_corner_square"));
        } else {
          agreed = true;
          agreeCheck.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_crossout"));
        }
      }
    });
    agreementLink = rootView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
    agreementLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the agreement page in FloatWebActivity, with the title and the URL from UConstants
        // passed as extras.
        Intent intent = new Intent(activity, FloatWebActivity.class);
        intent.putExtra("title", "用户隐私协议");
        intent.putExtra("url", UConstants.getUrlUserAgrement());
        activity.startActivity(intent);
      }
    });
    getCodeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 点击获取按钮，后台发送短信验证码
        if (phoneInput.getText().toString().equals("")) {
          Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
          sendSmsCode(phoneInput.getText().toString());
        }
      }
    });
  }

  /**
   * Sends the SMS request on a background thread and handles the reply on the UI thread. The
   * literal "8" is passed as the second argument as it stands.
   */
  private void sendSmsCode(final String phone) {
    new AsyncTask<Void, Void, ResultCodeTwo>() {
      @Override
      protected ResultCodeTwo doInBackground(Void... params) {
        return ApiClient.getInstance(activity).sendSmsCode(phone, "8");
      }
      @Override
      protected void onPostExecute(ResultCodeTwo resultCodeTwo) {
        super.onPostExecute(resultCodeTwo);
        // Only code 1 starts the countdown on getCodeButton: 60000 ms total with 1000 ms ticks,
        // which gives 60 ticks. Any other code shows the server message, or 参数错误 when msg is null.
        if (resultCodeTwo.code == 1) {
          SmsCountdownTimer countdownTimer = new SmsCountdownTimer(activity, getCodeButton, 60000L, 1000L);
          countdownTimer.start();
          Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(activity, resultCodeTwo.msg == null ? "参数错误" : resultCodeTwo.msg, Toast.LENGTH_SHORT).show();
        }
      }
    }.execute();
  }

  /**
   * Shows a non-cancelable loading dialog and fills the device fields of a new ValnonorUserInfo.
   * It then posts the login JSON in the background; onPostExecute dismisses the dialog first,
   * whatever the result.
   */
  private void loginWithPhone(final String phone, final String code) {
    loadingDialog = new LoadingDialog(activity); // 创建加载框
    loadingDialog.setCancelable(false);
    loadingDialog.setCanceledOnTouchOutside(false);
    loadingDialog.show();
    userInfo = new ValnonorUserInfo();
    // The stored imei preference wins. Only when it is empty is the value from
    // ValnonorSDKAppService.deviceMsg used.
    userInfo.imeil = PreferenceHelper.getInstance(activity).getString("imei").equals("") ? ValnonorSDKAppService.deviceMsg.imeil : PreferenceHelper.getInstance(activity).getString("imei");
    userInfo.deviceinfo = ValnonorSDKAppService.deviceMsg.deviceinfo;
    userInfo.agent = ValnonorSDKAppService.agent;
    new AsyncTask<Void, Void, ResultCodeTwo>() {
      @Override
      protected ResultCodeTwo doInBackground(Void... params) {
        JSONObject datajson = userInfo.buildPhoneLogin(activity, phone, code);
        Logger.msg("request data:::phone login");
        return ApiClient.getInstance(activity).loginByPhone(datajson.toString());
      }

      @Override
      public void onPostExecute(ResultCodeTwo result) {
        super.onPostExecute(result);
        loadingDialog.dismiss();
        LoginErrorMsg msg;
        // A null result is treated as a failure, along with any code other than 1, and falls to
        // the error branch below.
        if (null != result && result.code == 1) {
          // 登录或者注册的时候
          if (result.isreg == 1) { // 判断是否注册
            BaiduAction.logAction("REGISTER");
            Map<String, Object> gameMap = new HashMap<>();
            gameMap.put("userid", result.username);
            MobclickAgent.onEventObject(activity.getApplicationContext(), "__register", gameMap);
            GameReportHelper.onEventRegister("phoneregister", true);
          }//注册单独上传
          BaiduAction.logAction("LOGIN");
          // Both branches end with the username saved with an empty second argument. An existing
          // entry is deleted first and then saved again.
          if (!AccountStore.getInstance(activity).hasAccount(result.username)) {
            AccountStore.getInstance(activity).saveAccount(result.username, "");
          } else {
            AccountStore.getInstance(activity).deleteAccount(result.username);
            AccountStore.getInstance(activity).saveAccount(result.username, "");
          }
          // 赋值给静态变量
          ValnonorSDKAppService.userInfo = userInfo;
          ValnonorSDKAppService.userInfo.username = result.username;
          ValnonorSDKAppService.serverId = result.severid;
          // 判断是否实名的返回值
          ValnonorSDKAppService.nrz = Integer.valueOf(result.nrz);
          ValnonorSDKAppService.frz = Integer.valueOf(result.frz);
          if (result.nrz.equals("2")) {
            ValnonorSDKAppService.limitAmount = Double.valueOf(result.lmit); // 限制的金额
          }
          // Only nrz "0" together with rz "1" asks for identity details. Every other combination
          // goes straight to finishLogin.
          if (result.nrz.equals("0") && result.rz.equals("1")) {
            // 提示弹框的方式
            final IdentifyDialog identifyDialog = new IdentifyDialog(activity);
            identifyDialog.setCanceledOnTouchOutside(false);
            identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // 允许弹框内弹出输入法
            identifyDialog.setView(new EditText(activity));
            // Back presses and outside taps don't close it, so the dialog closes only through its
            // callbacks.
            identifyDialog.setCancelable(false);
            identifyDialog.show();
            identifyDialog.setCallback(new IdentifyDialog.IdentifyCallback() {
              @Override
              public void onCancel() {
                identifyDialog.dismiss();
                finishLogin();
              }

              @Override
              public void onConfirm(String name, String idcard) {
                // An empty name or ID number shows a toast and leaves the dialog open for another
                // try.
                if (name.equals("")) {
                  Toast.makeText(activity, "请填写真实姓名", Toast.LENGTH_LONG).show();
                } else if (idcard.equals("")) {
                  Toast.makeText(activity, "请填写身份证号", Toast.LENGTH_LONG).show();
                } else {
                  // 提交实名信息
                  new AsyncTask<Void, Void, ResultCodeTwo>() {
                    @SuppressLint("WrongThread")
                    @Override
                    protected ResultCodeTwo doInBackground(Void... params) {
                      // A JSONException from put is printed, and the request is still sent with
                      // the keys added before it.
                      JSONObject obj = new JSONObject();
                      try {
                        obj.put("i", ValnonorSDKAppService.userInfo.username);
                        obj.put("r", name);
                        obj.put("id", idcard);
                        obj.put("g", ValnonorSDKAppService.appId);
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                      return ApiClient.getInstance(activity).submitIdentify(obj.toString());
                    }

                    @Override
                    protected void onPostExecute(ResultCodeTwo resultCodeTwo) {
                      super.onPostExecute(resultCodeTwo);
                      // On success, the statics are refreshed from the response, including
                      // limitAmount whatever nrz is, and the flow continues to finishLogin. On
                      // failure, the data field is shown and the dialog stays open.
                      if (resultCodeTwo.code == 1) {
                        // 处理成功的逻辑
                        //  设置静态变量
                        ValnonorSDKAppService.nrz = Integer.valueOf(resultCodeTwo.nrz);
                        ValnonorSDKAppService.frz = Integer.valueOf(resultCodeTwo.frz);
                        ValnonorSDKAppService.limitAmount = Double.valueOf(resultCodeTwo.lmit); // 限制的金额
                        identifyDialog.dismiss();
                        finishLogin();
                      } else {
                        Toast.makeText(activity, resultCodeTwo.data + "", Toast.LENGTH_SHORT).show();
                      }
                    }
                  }.execute();
                }
              }
            });
          } else {
            finishLogin();
          }
        } else {
          // 结果为空时使用默认错误码和消息
          int errorCode = result != null ? result.code : 0;
          String errorMessage = result != null ? result.msg : "服务器内部错误，请您联系客服";
          msg = new LoginErrorMsg(errorCode, errorMessage);
          // A null result becomes code 0 with the default message. The global loginListener gets
          // the error, the message is toasted, and the screen stays open for another attempt.
          LoginActivity.loginListener.loginError(msg);
          Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show(); // 显示错误消息
        }
      }
    }.execute();
  }

  /**
   * Posts appId, agent, username and serverId, then decides from the reply whether a notice must
   * be shown first. Request failure and unparseable data end the same way as "no notice": the
   * listener is set on TrumpetActivity, it is started, and this activity finishes.
   */
  @SuppressLint("StaticFieldLeak")
  private void finishLogin() {
    new AsyncTask<Void, Void, ResultCodeTwo>() {
      @Override
      protected ResultCodeTwo doInBackground(Void... params) {
        JSONObject obj = new JSONObject();
        try {
          obj.put("c", ValnonorSDKAppService.appId);
          obj.put("b", ValnonorSDKAppService.agent);
          obj.put("z", ValnonorSDKAppService.userInfo.username);
          obj.put("sid", ValnonorSDKAppService.serverId);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return ApiClient.getInstance(activity).confirmAgreement(obj.toString());
      }

      @Override
      protected void onPostExecute(ResultCodeTwo resultCodeTwo) {
        super.onPostExecute(resultCodeTwo);
        if (resultCodeTwo.code == 1) {
          try {
            // data must be a JSON object holding content. A parse failure or a missing key jumps
            // to the catch below.
            final JSONObject json = new JSONObject(resultCodeTwo.data);
            // org.json getString returns the text "null" for a JSON null value, so a null content
            // and the literal string both mean no notice.
            if (json.getString("content").equals("null")) {
              activity.finish();
              TrumpetActivity.setLoginListener(LoginActivity.loginListener);
              TrumpetActivity.start(activity);
            } else {
              String content = json.getString("content");
              // status 1 shows the notice in a confirm dialog; any other value skips the dialog.
              int status = json.getInt("status"); // 0 不需要展示弹窗直接登录 1 弹窗展示
              if (status == 1) {
                final ConfirmDialog dialog = new ConfirmDialog(activity, content);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                // Only a confirm callback is set and the dialog can't be cancelled, so login
                // proceeds only when the user confirms.
                dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                  @Override
                  public void onConfirm() {
                    dialog.dismiss();
                    new AsyncTask<Void, Void, ResultCodeTwo>() {
                      @SuppressLint("WrongThread")
                      @Override
                      protected ResultCodeTwo doInBackground(Void... params) {
                        JSONObject objz = new JSONObject();
                        try {
                          objz.put("c", ValnonorSDKAppService.appId);
                          objz.put("b", ValnonorSDKAppService.agent);
                          objz.put("z", ValnonorSDKAppService.userInfo.username);
                          // The notice id is sent under "tt", read from the json captured from the
                          // outer response.
                          objz.put("tt", json.getString("id"));
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                        return ApiClient.getInstance(activity).reportNoticeRead(objz.toString());
                      }

                      @Override
                      protected void onPostExecute(ResultCodeTwo resultCodeTwo) {
                        super.onPostExecute(resultCodeTwo);
                        // The report's result is not inspected. Whatever comes back, the activity
                        // finishes and TrumpetActivity starts.
                        activity.finish();
                        TrumpetActivity.setLoginListener(LoginActivity.loginListener);
                        TrumpetActivity.start(activity);
                      }
                    }.execute();
                  }
                });
              } else {
                // 直接关闭页面，完成登入
                TrumpetActivity.setLoginListener(LoginActivity.loginListener);
                // In this branch TrumpetActivity is started before finish is called; the other
                // branches call finish first.
                TrumpetActivity.start(activity);
                activity.finish();
              }
            }
          } catch (Exception e) {
            // 数据无法解析时同请求失败一样关闭页面
            activity.finish();
            TrumpetActivity.setLoginListener(LoginActivity.loginListener);
            TrumpetActivity.start(activity);
          }
        } else {
          // 请求失败时直接关闭页面
          activity.finish();
          TrumpetActivity.setLoginListener(LoginActivity.loginListener);
          TrumpetActivity.start(activity);
        }
      }
    }.execute();
  }

  /**
   * Returns the view inflated in the constructor, for the caller to place in its layout.
   */
  public View getView() {
    return rootView;
  }
}
