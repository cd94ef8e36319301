/*
 * Holds the inflater and root view that charge screens share. Subclasses also handle clicks as a
 * View.OnClickListener.
 */
package com.valnonor.sdk.login;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 充值界面的基类：子类用 inflater 加载布局并保存在 rootView 中
 */
public abstract class BaseChargeView implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected View rootView;
}
