/*
 * Builds the username and password login form, looking up its layout and view ids by name through
 * MResource, and wires its two clickable views. The submit button checks that both fields are
 * non-empty and passes their raw text to the LoginActivityListener. The other listener opens a web
 * page in FloatWebActivity through openWebPage. fillCredentials lets the host prefill the fields,
 * and getView hands back the inflated root for the host to attach.
 */
package com.valnonor.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

/**
 * Description: 普通登录界面
 *
 */
public class OrdinaryLoginView {
    private Activity activity;

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView submitButton;
    private TextView forgetPwdView;
    private View rootView;

    public OrdinaryLoginView(final Activity activity, final LoginActivity.LoginActivityListener callback) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so the root gets layout params only when the caller adds
        // the view from getView to a container.
        rootView = inflater.inflate(MResource.getIdByName(activity, "layout",
                "login_ordinary"), null);
        forgetPwdView = rootView.findViewById(MResource.getIdByName(activity,
                "id", "iv_pwdishow"));
        forgetPwdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openWebPage("\u5fd8\u8bb0\u5bc6\u7801", UConstants.getURL_Forgetpwd());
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
                // The password is checked before the username, so when both are empty only the
                // password toast shows. Nothing is trimmed, so text made only of spaces counts as
                // filled in.
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u5bc6\u7801",
                            Toast.LENGTH_SHORT).show();
                } else if (usernameInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "\u8bf7\u8f93\u5165\u7528\u6237\u540d",
                            Toast.LENGTH_SHORT).show();
                } else
                    callback.login(usernameInput.getText().toString(),passwordInput.getText().toString());
            }
        });
    }

    public View getView() {
        return rootView;
    }

    /**
     * Only sets the text and does not log in; the user still has to press submit.
     */
    public void fillCredentials(String username, String password) {
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    public void openWebPage(String title,String url) {
        Intent intent = new Intent(activity, FloatWebActivity.class);//启动Activity
        // The extras use the keys "url" and "title", the same keys the register views use when
        // they open the agreement page.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);//开启
    }

}
