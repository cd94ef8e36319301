/*
 * Shows a floating home panel as a window-manager overlay and stacks secondary pages on top of it
 * as more overlay windows. The constructor builds and attaches the root window, then loads
 * animations and binds views. It then starts two background loads that fill in the user summary
 * and up to three news rows when they return. Each secondary page is pushed onto pageStack and
 * added with the same shared layout params, and its close callback removes the last entry, so
 * pages close in reverse order of opening. The static window manager, params, root view and
 * instance let addPage, removeTopPage and closeWindows work from outside once show has run.
 */
package com.valnonor.sdk.homepage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.FloatConfirmDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppInstallChecker;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页界面
 */
public class HomePageView implements View.OnClickListener {

    /**
     * Chosen by orientation in setupLayout. Fill-after is enabled on both, so the panel keeps the
     * final frame of the last animation instead of snapping back.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    private HamePageMessage callback;
    private Context context;
    /**
     * Static and shared by every instance, so the static helpers can add and remove windows
     * without a reference to the view object.
     */
    private static WindowManager windowManager;
    /**
     * One params object is used for the root window and for every page pushed later, so all pages
     * get the size and gravity computed in createWindow. Any later change to gravity also applies
     * to pages added after it.
     */
    private static WindowManager.LayoutParams layoutParams;

    /**
     * Set by show and cleared when the panel closes. addPage and removeTopPage read it without a
     * null check, so they need an open panel.
     */
    public static HomePageView instance = null;

    private ImageView backButton;
    private TextView coinText;
    private TextView rebateText;
    private TextView rebateButton;
    private TextView switchText;
    private TextView news1Title;
    private TextView news2Title;
    private TextView news3Title;
    private TextView moreNewsText;
    private TextView activityText;
    private TextView goldText;
    private TextView rebateLabel;
    private RelativeLayout summaryLayout;
    private RelativeLayout activityLayout;
    private RelativeLayout accountItem;
    private RelativeLayout giftItem;
    private RelativeLayout settingsItem;
    private RelativeLayout serviceItem;
    /**
     * The inflated home layout attached in createWindow. All findViewById calls in setupLayout and
     * bindViews look inside it, so it must exist before they run.
     */
    private static LinearLayout rootView;
    /**
     * Open secondary pages in the order they were opened. The last element is the topmost window,
     * and every close callback removes exactly that element.
     */
    private List<LinearLayout> pageStack = new ArrayList<>();
    /**
     * Built on the constructing thread, so the delayed close posted by the back button runs on
     * that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until loadUserInfo gets a successful reply. The activity click branches check it,
     * so taps made before then do nothing.
     */
    private MainfragmentResult mainData;
    private LinearLayout news1Row;
    private LinearLayout news2Row;
    private LinearLayout news3Row;
    private TextView news1Tag;
    private TextView news2Tag;
    private TextView news3Tag;
    /**
     * Created at the end of bindViews and filled by loadNews. The news row clicks read the URL at
     * the row's index.
     */
    private List<GongLueResult.ListsBean> newsList;
    private ImageView coinIcon;
    private ImageView authIcon;
    private ImageView floatSwitchIcon;
    private ImageView directionIcon;
    private ImageView arrowIcon;
    private LayoutInflater inflater;
    private TextView userNameText;
    private Button rebateActionButton;
    /**
     * Captured once in createWindow. Window size, animations and the direction toggle are chosen
     * from it and are not rechecked after a rotation.
     */
    private int orientation;
    private Configuration configuration;
    /**
     * Static, so the side chosen with the direction toggle stays in memory after the panel closes.
     * createWindow still starts a landscape window on the left.
     */
    public static boolean alignLeft = true;
    /**
     * Written in createWindow for code outside this class; nothing here reads it.
     */
    public static boolean isPortrait = true;

    /**
     * Order matters: createWindow must attach rootView before setupLayout looks up views in it.
     */
    HomePageView(Context context, HamePageMessage callback) {
        this.callback = callback;
        this.context = context;

        // 创建悬浮窗口
        createWindow();

        // 设置布局
        setupLayout();
    }

    /**
     * Builds a fresh panel, whose constructor creates and shows its window, and stores it as the
     * instance used by the static helpers.
     */
    public static HomePageView show(Context context, HamePageMessage callback) {

        if (instance != null) {
            instance = null;
        }
        instance = new HomePageView(context, callback);
        return instance;
    }

    /**
     * Call only after show. The page goes on top of the stack and is attached with the shared
     * params, so it gets the same size and position as the home panel.
     */
    public static void addPage(LinearLayout page) {
        instance.pageStack.add(page); // 将内层悬浮窗口添加到堆栈中
        windowManager.addView(page, layoutParams); // 将内层悬浮窗口添加到窗口管理器中
    }

    /**
     * Reads the screen size and orientation and sizes the window from them. In landscape it is
     * pinned top-left at half the width minus 120 pixels, for example 1920 wide gives 840. In
     * portrait it sits at the bottom at three quarters of the height, for example 1920 tall gives
     * 1440.
     */
    private void createWindow() {
        // 创建悬浮窗口
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not-touch-modal lets touches outside the panel's bounds go to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        configuration = context.getResources().getConfiguration();
        // 获取屏幕方向
        orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = screenWidth / 2 - 120;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = screenHeight * 3 / 4;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = true;
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the window manager, not a view hierarchy, becomes its
        // container.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "home_page"), null);
        windowManager.addView(rootView, layoutParams); // 将悬浮窗口添加到窗口管理器中
    }

    /**
     * Runs after createWindow. Picks the slide animations for the orientation, wires the back
     * button and the four menu items to this listener, then binds the remaining views. The network
     * loads start only after binding, because their results write into views and into newsList,
     * which bindViews creates.
     */
    private void setupLayout() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 创建入场动画和退场动画
            showAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in"));
            hideAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out"));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 创建入场动画和退场动画
            showAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in2"));
            hideAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out2"));
        }
        showAnimation.setFillEnabled(true);
        showAnimation.setFillAfter(true);
        hideAnimation.setFillEnabled(true);
        hideAnimation.setFillAfter(true);

        // 初始化布局及子视图
        summaryLayout = rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
        // Starts the entry animation on the summary area as the panel first becomes visible.
        summaryLayout.setAnimation(showAnimation);
        summaryLayout.setVisibility(View.VISIBLE);

        // Back plays the exit animation, then waits 500 ms so it can finish before the root window
        // is detached, instance is cleared and the owner gets sendMessage(false).
        backButton = rootView.findViewById(MResource.getIdByName(context, "id", "back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summaryLayout.setAnimation(hideAnimation);
                summaryLayout.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(rootView);
                        instance = null;
                        callback.sendMessage(false);
                    }
                }, 500);
            }
        });
        userNameText = rootView.findViewById(MResource.getIdByName(context, "id", "main_user"));
        // The four menu rows share the class-level onClick, which tells them apart by view id.
        accountItem = rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re2"));
        giftItem = rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re3"));
        settingsItem = rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re4"));
        serviceItem = rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re5"));
        accountItem.setOnClickListener(this);
        giftItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        bindViews();
        // 设置数据
        loadUserInfo();
        // 加载公告新闻
        loadNews();
    }

    /**
     * Removes the topmost page window and then its stack entry. The stack must not be empty, since
     * get on index size minus one throws on an empty list.
     */
    public static void removeTopPage() {

        windowManager.removeView(instance.pageStack.get(instance.pageStack.size() - 1));
        instance.pageStack.remove(instance.pageStack.size() - 1);
    }

    /**
     * 从外部关闭主页及其页面（关闭所有悬浮窗时）
     */
    public static void closeWindows() {
        if (instance != null) {
            for (LinearLayout page : instance.pageStack) {
                windowManager.removeView(page);
            }
            instance.pageStack.clear();
            windowManager.removeView(rootView);
            instance = null;
        }
    }

    /**
     * Appends game id, user name, a login time in whole seconds and an MD5 signature to the given
     * URL. The time drops the last three digits of the millisecond clock, for example "12345678"
     * becomes "12345". The same time string goes into the signed text and into the query, so both
     * sides agree on it.
     */
    public String buildUrl(String url) {
        String loginTime = String.valueOf(System.currentTimeMillis());
        loginTime = loginTime.substring(0, loginTime.length() - 3);
        String sign = Md5Util.md5("username=" + ValnonorSDKAppService.userInfo.username + "&appkey=YOUR_APP_KEY&logintime=" + loginTime);
        return url + "?gameid=" + ValnonorSDKAppService.gameId + "&username=" + ValnonorSDKAppService.userInfo.username + "&logintime=" + loginTime + "&sign=" + sign;
    }

    /**
     * Fetches the main info in the background, where any exception is printed and turns into a
     * null result. onPostExecute runs on the UI thread and updates views only when the result
     * exists and its status field getA equals "1".
     */
    public void loadUserInfo() {
        AsyncTask<Void, Void, MainfragmentResult> task = new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                MainfragmentResult result = null;
                try {
                    result = ApiClient.getInstance(context).getMainInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);
                if (context != null && result != null && result.getA().equals("1")) {
                    mainData = result;
                    userNameText.setText("玩家" + result.getC().getUinfo().getNicename());
                    // The avatar is loaded circle-cropped into coinIcon only when the URL is
                    // non-empty; otherwise the layout's image stays.
                    if (!mainData.getC().getUinfo().getAvatar().equals("")) {
                        Glide.with(context).load(mainData.getC().getUinfo().getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(coinIcon);
                    }
                    coinText.setText("平台币 ：" + mainData.getC().getUinfo().getMoney() + "个");
                    rebateText.setText(mainData.getC().getGinfo().getFanli());
                    activityText.setText(mainData.getC().getPost().getT_desc());
                    // An id card flag of "1" switches the auth icon to its second image. Any other
                    // value leaves the default.
                    if (mainData.getC().getUinfo().getId_card().equals("1")) {
                        authIcon.setImageResource(MResource.getIdByName(context, "drawable", "main_authentication_img2"));
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Loads the news list in the background with parameters "3" and "1". A failed call yields null
     * and leaves every news row as laid out.
     */
    public void loadNews() {
        AsyncTask<Void, Void, GongLueResult> task = new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                GongLueResult result = null;
                try {
                    result = ApiClient.getInstance(context).getGongLue("3", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(GongLueResult result) {
                super.onPostExecute(result);
                if (result != null && context != null) {
                    newsList.addAll(result.getLists());
                    // Caps the rows shown at three. The cases fall through on purpose, so a count
                    // of 3 fills rows 3, 2 and 1, and a count of 2 fills rows 2 and 1. An empty
                    // list matches no case and shows nothing.
                    int count = newsList.size() > 3 ? 3 : newsList.size();
                    switch (count) {
                        case 3:
                            // Tags "活动" get the red background and "新闻" the blue one. Any other
                            // tag keeps the layout's background but still shows its text.
                            if (result.getLists().get(2).getTag().equals("活动")) {
                                news3Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_red_bg"));
                            } else if (result.getLists().get(2).getTag().equals("新闻")) {
                                news3Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_blue"));
                            }
                            news3Title.setText(result.getLists().get(2).getPost_title());
                            news3Tag.setText(result.getLists().get(2).getTag());
                            news3Row.setVisibility(View.VISIBLE);
                        case 2:
                            if (result.getLists().get(1).getTag().equals("活动")) {
                                news2Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_red_bg"));
                            } else if (result.getLists().get(1).getTag().equals("新闻")) {
                                news2Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_blue"));
                            }
                            news2Tag.setText(result.getLists().get(1).getTag());
                            news2Title.setText(result.getLists().get(1).getPost_title());
                            news2Row.setVisibility(View.VISIBLE);
                        case 1:
                            if (result.getLists().get(0).getTag().equals("活动")) {
                                news1Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_red_bg"));
                            } else if (result.getLists().get(0).getTag().equals("新闻")) {
                                news1Tag.setBackgroundResource(MResource.getIdByName(context, "drawable", "valnonor_blue"));
                            }
                            news1Title.setText(result.getLists().get(0).getPost_title());
                            news1Tag.setText(result.getLists().get(0).getTag());
                            news1Row.setVisibility(View.VISIBLE);
                            // The only break in the switch. It ends the fall-through after row 1.
                            break;
                    }
                }
            }
        };
        task.execute();

    }


    /**
     * Looks up the remaining views and attaches their listeners. Most views go to the shared
     * onClick; the direction, float switch and auth icons get their own handlers.
     */
    public void bindViews() {
        switchText = rootView.findViewById(MResource.getIdByName(context, "id", "switch_text"));
        switchText.setOnClickListener(this);
        news1Tag = rootView.findViewById(MResource.getIdByName(context, "id", "main_li1_tag"));
        news2Tag = rootView.findViewById(MResource.getIdByName(context, "id", "main_li2_tag"));
        news3Tag = rootView.findViewById(MResource.getIdByName(context, "id", "main_li3_tag"));
        activityLayout = rootView.findViewById(MResource.getIdByName(context, "id", "mian_re_huodong"));
        activityLayout.setOnClickListener(this);
        directionIcon = rootView.findViewById(MResource.getIdByName(context, "id", "show_direction"));
        // The side-switch control is only made visible in landscape, where the panel is a side
        // column rather than a bottom sheet.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View lin_show_direction = rootView.findViewById(MResource.getIdByName(context, "id", "lin_show_direction"));
            lin_show_direction.setVisibility(View.VISIBLE);

        }
        // Flips the panel between the top-left and top-right edges and updates the icon. It
        // changes the shared params object, so pages opened afterwards also appear on the new
        // side.
        directionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alignLeft) {
                    alignLeft = false;
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    directionIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_close"));
                } else {
                    alignLeft = true;
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    directionIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_open"));
                }
            }
        });

        floatSwitchIcon = rootView.findViewById(MResource.getIdByName(context, "id", "float_open_close"));
        // When floating windows are enabled, turning them off needs confirmation. Turning them on
        // takes effect at once and only changes the flag and the icon.
        floatSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断变量是否为true
                if (ValnonorSDKAppService.floatEnabled) {
                    //弹窗确认是否需要关闭悬浮窗
                    final FloatConfirmDialog builder = new FloatConfirmDialog(context, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            //关闭所有悬浮窗
                            ValnonorSDKAppService.floatEnabled = false;
                            floatSwitchIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_close"));
                            FloatWindowManager.closeAll();
                        }
                    });

                    builder.show();
                    //清除不可获取焦点标志，使对话框可以接收输入
                    builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // With both cancel options off, the Back key and taps outside the dialog never
                    // dismiss it.
                    builder.setCancelable(false);
                    builder.setCanceledOnTouchOutside(false);
                } else {
                    ValnonorSDKAppService.floatEnabled = true;
                    floatSwitchIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_safe_open"));
                }
            }

        });


        // main_user was already looked up in setupLayout; this repeats the lookup with the same
        // id.
        userNameText = rootView.findViewById(MResource.getIdByName(context, "id", "main_user"));
        coinIcon = rootView.findViewById(MResource.getIdByName(context, "id", "main_coin"));
        goldText = rootView.findViewById(MResource.getIdByName(context, "id", "main_gold"));
        coinText = rootView.findViewById(MResource.getIdByName(context, "id", "main_ttb"));
        rebateLabel = rootView.findViewById(MResource.getIdByName(context, "id", "main_fanli_text1"));
        rebateActionButton = rootView.findViewById(MResource.getIdByName(context, "id", "main_fanli_text2"));
        goldText.setOnClickListener(this);
        coinText.setOnClickListener(this);
        rebateText = rootView.findViewById(MResource.getIdByName(context, "id", "main_fanli"));
        rebateButton = rootView.findViewById(MResource.getIdByName(context, "id", "main_fanli_button"));
        rebateButton.setOnClickListener(this);
        arrowIcon = rootView.findViewById(MResource.getIdByName(context, "id", "main_jiantou"));
        news1Title = rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue1"));
        news2Title = rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue2"));
        news3Title = rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue3"));
        rebateActionButton.setOnClickListener(this);
        rebateLabel.setOnClickListener(this);
        moreNewsText = rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue_more"));
        moreNewsText.setOnClickListener(this);
        news1Row = rootView.findViewById(MResource.getIdByName(context, "id", "main_li_1"));
        news2Row = rootView.findViewById(MResource.getIdByName(context, "id", "main_li_2"));
        news3Row = rootView.findViewById(MResource.getIdByName(context, "id", "main_li_3"));
        news1Row.setOnClickListener(this);
        news2Row.setOnClickListener(this);
        news3Row.setOnClickListener(this);
        coinIcon.setOnClickListener(this);
        activityText = rootView.findViewById(MResource.getIdByName(context, "id", "main_activity"));
        activityText.setOnClickListener(this);
        authIcon = rootView.findViewById(MResource.getIdByName(context, "id", "main_renzheng"));
        // Opens the auth page on top of the stack. Its callback reports whether auth succeeded. On
        // success the icon changes and stops taking clicks so the page can't be opened again. In
        // every case the callback closes the topmost page.
        authIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pageStack.add(AuthPage.create(context, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean b) {
                        if (b) {
                            authIcon.setImageResource(MResource.getIdByName(context, "drawable", "main_authentication_img2"));
                            authIcon.setClickable(false);
                        }
                        windowManager.removeView(pageStack.get(pageStack.size() - 1));
                        pageStack.remove(pageStack.size() - 1);
                    }
                }));
                windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
            }
        });
        // Created last, but still before loadNews starts, which adds to it.
        newsList = new ArrayList<>();
    }

    /**
     * One handler for most panel views, matched by comparing view ids. The checks are separate ifs
     * rather than else-ifs, so every branch is tested on each click.
     */
    @Override
    public void onClick(View view) {
        // Each page branch follows the same pattern: push the page with a callback that detaches
        // and pops the topmost entry, then attach it with the shared params.
        if (view.getId() == accountItem.getId()) {
            pageStack.add(AccountPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中

        }
        if (view.getId() == giftItem.getId()) {
            pageStack.add(GiftPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        if (view.getId() == settingsItem.getId()) {
            pageStack.add(SettingsPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        if (view.getId() == serviceItem.getId()) {
            pageStack.add(ServicePage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        if (view.getId() == moreNewsText.getId()) {
            pageStack.add(NewsPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        // Account switch. If a logout listener is set it is given the current user name, isLogout
        // is set and the listener is cleared, so it fires at most once. Login is then cleared and
        // FloatWindowManager.logout runs even when no listener was set.
        if (view.getId() == switchText.getId()) {
            //切换账号，通知注销回调
            if (FloatWindowManager.logoutListener != null) {
                LogoutcallBack bean = new LogoutcallBack();
                bean.username = ValnonorSDKAppService.userInfo.username;
                ValnonorSDKAppService.isLogout = true;
                FloatWindowManager.logoutListener.logoutSuccess(bean);
                FloatWindowManager.logoutListener = null;
            }
            ValnonorSDKAppService.isLogin = false;
            FloatWindowManager.logout();
        }
        // Both the activity area and its text open the activity URL from mainData, so they do
        // nothing until loadUserInfo has succeeded.
        if (view.getId() == activityLayout.getId() && mainData != null) {
            //活动详情
            pageStack.add(WebDetailPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }, mainData.getC().getPost().getUrl(), "活动详情"));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        if (view.getId() == activityText.getId() && mainData != null) {
            pageStack.add(WebDetailPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }, mainData.getC().getPost().getUrl(), "活动详情"));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        // Toggles the rebate text between four lines and up to 100. It expands only when collapsed
        // and the text has at least four lines. For example, six lines collapsed expands it, while
        // a three-line text always takes the collapse branch and just resets the label and arrow.
        if (view.getId() == rebateButton.getId()) {
            if (!isExpanded && rebateText.getLineCount() >= 4) {
                // Expand the TextView
                rebateText.setMaxLines(100);
                isExpanded = true;
                rebateButton.setText("收起");
                arrowIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_jiantou_top"));
            } else {
                // Collapse the TextView
                rebateText.setMaxLines(4);
                isExpanded = false;
                rebateButton.setText("查看所有福利");
                arrowIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_jiantou_button"));
            }
        }
        // If the box app named by URL_APP_BOX is installed, any running process with that name is
        // passed to killProcess, then the app is launched with actionId 4. Otherwise the invite
        // URL plus the invite code opens in a viewer through ACTION_VIEW.
        if (view.getId() == goldText.getId()) {
            //调起游戏盒
            if (AppInstallChecker.isInstalled(context, UConstants.URL_APP_BOX)) { // 完整的包名
                // 杀死游戏盒后台进程
                if (AppInstallChecker.isRunning(context, UConstants.URL_APP_BOX)) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : pids) {
                        if (runningAppProcessInfo.processName.equals(UConstants.URL_APP_BOX)) {
                            Process.killProcess(runningAppProcessInfo.pid);
                        }
                    }
                }
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(UConstants.URL_APP_BOX);
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 4);
                launchIntent.putExtras(bundle);
                // NEW_TASK is needed because the context here may not be an Activity, and starting
                // an activity from a non-Activity context needs it.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UConstants.getUrlInvite() + ValnonorSDKAppService.inviteCode));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        // Same launch path as the gold text, but with actionId 6.
        if (view.getId() == rebateLabel.getId()) {
            //调起游戏盒
            if (AppInstallChecker.isInstalled(context, UConstants.URL_APP_BOX)) { // 完整的包名
                // 杀死游戏盒后台进程
                if (AppInstallChecker.isRunning(context, UConstants.URL_APP_BOX)) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : pids) {
                        if (runningAppProcessInfo.processName.equals(UConstants.URL_APP_BOX)) {
                            Process.killProcess(runningAppProcessInfo.pid);
                        }
                    }
                }
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(UConstants.URL_APP_BOX);
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 6);
                launchIntent.putExtras(bundle);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UConstants.getUrlInvite() + ValnonorSDKAppService.inviteCode));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        // Also launches with actionId 6, but it scans running processes directly instead of asking
        // isRunning first.
        if (view.getId() == rebateActionButton.getId()) {
            //打开游戏盒
            if (AppInstallChecker.isInstalled(context, UConstants.URL_APP_BOX)) { // 完整的包名
                // 杀死游戏盒后台进程

                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : pids) {
                    if (runningAppProcessInfo.processName.equals(UConstants.URL_APP_BOX)) {
                        Process.killProcess(runningAppProcessInfo.pid);
                    }
                }
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(UConstants.URL_APP_BOX);
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 6);
                launchIntent.putExtras(bundle);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UConstants.getUrlInvite() + ValnonorSDKAppService.inviteCode));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        // The news rows open the URL at index 0, 1 or 2 of newsList. Rows only become visible once
        // loadNews has filled the matching entry.
        if (view.getId() == news1Row.getId()) {
            //资讯攻略
            pageStack.add(WebDetailPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }, newsList.get(0).getUrl(), "资讯攻略"));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        if (view.getId() == news2Row.getId()) {
            //资讯攻略
            pageStack.add(WebDetailPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }, newsList.get(1).getUrl(), "资讯攻略"));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        if (view.getId() == news3Row.getId()) {
            //资讯攻略
            pageStack.add(WebDetailPage.create(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean b) {
                    windowManager.removeView(pageStack.get(pageStack.size() - 1));
                    pageStack.remove(pageStack.size() - 1);
                }
            }, newsList.get(2).getUrl(), "资讯攻略"));
            windowManager.addView(pageStack.get(pageStack.size() - 1), layoutParams); // 将内层悬浮窗口添加到窗口管理器中
        }
        // Opens the user center in FloatWebActivity with the signed URL from buildUrl, so the URL
        // gets a fresh login time on each tap.
        if (view.getId() == coinIcon.getId()) {
            //个人中心
            Intent intent = new Intent(context, FloatWebActivity.class);
            intent.putExtra("url", buildUrl(UConstants.getURL_Float_USER()));
            intent.putExtra("title", "个人中心");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Whether the rebate text is currently expanded. It starts collapsed and only the rebate
     * button handler changes it.
     */
    private boolean isExpanded = false;


    /**
     * Confirmation callback handed to FloatConfirmDialog. The float switch handler implements it
     * to turn off and close all floating windows.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
