/*
 * Builds the quick registration form, where the user picks a username and password and registers
 * them through ApiClient.quickRegister on a background RegisterTask. Submit checks the agreement
 * flag, then checks that the password and username are non-empty. The eye icon switches the
 * password field between hidden and visible input types. After a code 1 reply, saveScreenshot
 * writes a JPEG of the whole window to a folder on external storage and asks the media scanner to
 * index it. It then calls the listener's login with the returned credentials, whether or not the
 * image was saved.
 */
package com.valnonor.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.GameReportHelper;
import com.umeng.analytics.MobclickAgent;
import com.valnonor.sdk.domain.ResultCodeTwo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 快速注册界面
 *
 */
public class QuickRegisterView {
    private Activity activity;

    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private TextView submitButton;
    private TextView agreementLink;
    private ImageView agreeIcon;
    /**
     * Per-instance toggle state. True means the field currently uses the visible-password input
     * type; it starts false.
     */
    private boolean passwordVisible = false;

    private View rootView;

    // 默认同意用户协议
    private static boolean agreed = true;

    /**
     * Public, and reached from saveScreenshot, so it must be set before a registration reply
     * arrives, or login cannot be called.
     */
    public LoginActivity.LoginActivityListener callback;

    public QuickRegisterView(final Activity activity, LoginActivity.LoginActivityListener callback) {
        this.activity = activity;
        this.callback = callback;
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(MResource.getIdByName(activity, "layout",
                "login_quick_register"), null);
        passwordToggle = rootView.findViewById(MResource.getIdByName(activity,
                "id", "iv_pwdishow"));
        // The listener uses passwordInput, which is only assigned further down. This works because
        // clicks can arrive only after the constructor has finished.
        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordVisible) {//再次点击
                    passwordVisible = false;
                    passwordToggle.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_close"));
                    // After the input type changes, both branches move the cursor to the end of
                    // the existing text with Selection.setSelection.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable editable = passwordInput.getText();
                    Selection.setSelection(editable, editable.length());
                } else {
                    passwordToggle.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_open"));
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable editable = passwordInput.getText();
                    Selection.setSelection(editable, editable.length());
                }
            }
        });

        passwordInput = rootView.findViewById(MResource.getIdByName(activity,
                "id", "et_password"));
        usernameInput = rootView.findViewById(MResource.getIdByName(activity,
                "id", "et_username"));
        submitButton = rootView.findViewById(MResource.getIdByName(activity,
                "id", "sumbit"));
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same pattern as the phone form: the agreement is checked first, then the
                // password, then the username. Only the first failing check shows a toast.
                if (!agreed) {
                    Toast.makeText(activity, "\u8bf7\u5148\u540c\u610f\u7528\u6237\u9690\u79c1\u534f\u8bae", Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u5bc6\u7801",
                            Toast.LENGTH_SHORT).show();
                } else if (usernameInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u7528\u6237\u540d",
                            Toast.LENGTH_SHORT).show();
                } else
                    new RegisterTask().execute();
            }
        });

        agreeIcon = rootView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        agreeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Static and shared by every QuickRegisterView instance. It is separate from
                // PhoneRegisterView's flag of the same name.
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
                activity.startActivity(intent);
            }
        });
    }

    public View getView() {
        return rootView;
    }

    /**
     * Only fills the two fields; registration still needs a press of submit.
     */
    public void fillCredentials(String username, String password) {
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    /**
     * An inner class so it can read the enclosing view's fields and activity. A new instance is
     * created on every submit because an AsyncTask can be executed only once.
     */
    private class RegisterTask extends AsyncTask<Void, Void, ResultCodeTwo> {

        @Override
        protected ResultCodeTwo doInBackground(Void... arg0) {

            // Sends the field text exactly as typed; no trimming or length check is done on this
            // side.
            return ApiClient.getInstance(activity).quickRegister(usernameInput.getText()
                    .toString(), passwordInput.getText().toString()
            );
        }

        @Override
        protected void onPostExecute(final ResultCodeTwo result) {
            super.onPostExecute(result);
            try {
                LoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                // On code 1 the analytics events are sent first, and saveScreenshot then performs
                // the login. Other codes show msg, or a fixed message when msg is null, and do not
                // log in.
                if (result.code == 1) {
                    BaiduAction.logAction("REGISTER");
                    GameReportHelper.onEventRegister("quickregister", true);// 抖音统计注册，参数为注册方式
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("userid", result.username);
                    MobclickAgent.onEventObject(activity.getApplicationContext(), "__register", map);// 友盟统计注册用户userid
                    saveScreenshot(activity, result.username, result.password);
                } else {
                    Toast.makeText(activity, result.msg == null ? "\u53c2\u6570\u9519\u8bef" : result.msg, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // Reached only when result is null, so the fixed fallback message is always the
                // one shown.
                String strErr = result != null ? result.msg
                        : "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef\uff0c\u8bf7\u60a8\u8054\u7cfb\u5ba2\u670d";
                Toast.makeText(activity, strErr, Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    // 截屏
    public boolean saveScreenshot(final Activity activity, final String username, final String password) {
        // Starts true and is cleared when compress returns false or any exception is thrown.
        // RegisterTask ignores the returned value.
        boolean saveImage = true;
        // The folder sits directly under the external storage root. mkdir creates only that one
        // level and its result is not checked, so a failure shows up later as an exception from
        // FileOutputStream, which the catch below handles.
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "6090\u6ce8\u518c\u622a\u56fe";
        File file = new File(sdCardPath);
        if (!file.exists()) {
            file.mkdir();
        }

        // 保存图片
        SharedPreferences sharedPreferences = activity.getSharedPreferences("Frist", Context.MODE_PRIVATE);
        // A counter in the "Frist" preferences gives each image a new number. For example, a
        // stored 2 becomes 3, and the file name ends in the package name followed by 3 and ".jpg".
        // commit is synchronous and happens before the file is written, so a save that fails still
        // uses up its number.
        int i = sharedPreferences.getInt("saveImage", 0);
        i += 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("saveImage", i);
        editor.commit();

        String imgName = "\u6ce8\u518c\u622a\u56fe" + activity.getPackageName() + i + ".jpg";

        File picFile = new File(file, imgName);

        // The decor view's drawing cache holds the whole window as currently drawn, including the
        // form with the chosen username and password.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        try (FileOutputStream fos = new FileOutputStream(picFile)) {
            // Compresses as JPEG at quality 80. try-with-resources closes the stream whether
            // compress succeeds or throws.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();

            // 通知图库扫描
            Uri uri = Uri.fromFile(picFile);
            // The media scan broadcast is sent even when compress returned false.
            activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // login is called on every path (success, false from compress, or an exception), so
            // the user always goes on after registering. Only the toast and the returned flag
            // differ.
            if (result) {
                callback.login(username,password);
                Toast.makeText(activity, "\u4e00\u952e\u6ce8\u518c\u622a\u56fe\u4fdd\u5b58\u5728\u76f8\u518c\u4e2d", Toast.LENGTH_SHORT).show();
            } else {
                callback.login(username,password);
                saveImage = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.login(username,password);
            saveImage = false;
        }

        return saveImage;
    }
}
