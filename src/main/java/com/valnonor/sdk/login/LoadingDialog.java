/*
 * Shows a title-less dialog in the customDialog style whose only content is an image running a
 * frame animation. The animation starts when the dialog is shown and stops when it is dismissed,
 * so it runs only while the dialog is visible.
 */
package com.valnonor.sdk.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.valnonor.sdk.util.MResource;

/**
 * 等加载过度界面
 */
public class LoadingDialog extends AlertDialog {

	private AnimationDrawable frameAnimation;
	private ImageView loadingImage;

	public LoadingDialog(Context context) {
		super(context, MResource.getIdByName(context, "style", "customDialog"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 加载布局
		setContentView(MResource.getIdByName(getContext(), "layout", "load_dialog"));
		// 获取动画图片
		loadingImage = findViewById(MResource.getIdByName(getContext(), "id", "image"));
		// 动画效果
		loadingImage.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "anim_loading"));
		// The cast requires the anim_loading drawable to be an animation list.
		frameAnimation = (AnimationDrawable) loadingImage.getBackground();

		// 监听关闭事件
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				frameAnimation.stop();
			}
		});

		// 监听显示事件
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				frameAnimation.start();

			}
		});
	}

}
