/*
 * Shows a dialog with a username field, an identity field, and confirm and cancel buttons, and
 * passes the entered text, or the cancel, to the IdentifyCallback given through setCallback.
 * onCreate inflates the layout and attaches one shared click listener class that tells the buttons
 * apart by id. The dialog does not dismiss itself on either button; that is left to the callback.
 */
package com.valnonor.sdk.login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;

/**
 * 身份验证对话框
 *
 */
public class IdentifyDialog extends AlertDialog {

	private Context context;
	private EditText usernameEdit;
	private EditText identifyEdit;
	private Button confirmButton;
	private Button cancelButton;
	private IdentifyCallback listener;

	public IdentifyDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Must be called before the user taps a button, because ButtonClickListener calls the callback
	 * without a null check.
	 */
	public void setCallback(IdentifyCallback callback) {
		this.listener = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout", "valnonor_indentify"), null);
		setContentView(view);
		usernameEdit = view.findViewById(MResource.getIdByName(context, "id", "et_username"));
		identifyEdit = view.findViewById(MResource.getIdByName(context, "id", "et_identify"));
		cancelButton = view.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
		cancelButton.setOnClickListener(new ButtonClickListener());
		// When frz is 1 the cancel button is hidden, so onCancel cannot be reached from
		// a button.
		if(ValnonorSDKAppService.frz==1){
			cancelButton.setVisibility(View.GONE);
		}
		confirmButton = view.findViewById(MResource.getIdByName(context, "id", "btn_in"));
		confirmButton.setOnClickListener(new ButtonClickListener());
	}

	private class ButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == MResource.getIdByName(context, "id", "btn_in")) {
				// The text is passed exactly as typed, including empty strings; no checking
				// happens here.
				listener.onConfirm(usernameEdit.getText().toString(), identifyEdit.getText().toString());
			}
			if (viewId == MResource.getIdByName(context, "id", "btn_cancel")) {
				listener.onCancel();
			}
		}

	}

	public interface IdentifyCallback {
		void onConfirm(String username, String identify);
		void onCancel();
	}

}
