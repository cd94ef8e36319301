/*
 * Builds the payment screen for one order. The constructor inflates the layout, starts a
 * background fetch of payment channels into the static channelList, wires the click handlers, and
 * reads the order from the hosting activity's intent through loadOrderInfo. Selecting a row, or
 * receiving a coupon through getDeduction, reprices the order: payAmount is written in yuan for
 * cash channels or in platform coins for channel 1. The pay button hands that amount, the coupon
 * id and the order extras to a launcher picked by channel id, or to ZeroPayActivity when nothing
 * is left to pay. selectedIndex, couponMoney and couponId are shared by all pricing paths, so
 * changing channel keeps a coupon that was already chosen.
 */
package com.valnonor.sdk.login;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.ui.AlipayLauncher;
import com.valnonor.sdk.ui.BalancePayLauncher;
import com.valnonor.sdk.ui.BankPayLauncher;
import com.valnonor.sdk.ui.ChannelPayLauncher;
import com.valnonor.sdk.ui.DeductionDialog;
import com.valnonor.sdk.ui.PlatformCoinPayLauncher;
import com.valnonor.sdk.ui.QrPayLauncher;
import com.valnonor.sdk.ui.SimplePayLauncher;
import com.valnonor.sdk.ui.WaitConfirmationActivity;
import com.valnonor.sdk.ui.WebPayLauncher;
import com.valnonor.sdk.ui.ZeroPayActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppInstallChecker;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 充值界面
 */
public class ChargeView extends BaseChargeView implements SetOnSelectDeduction {
    public static boolean chargeFlag;
    /**
     * Static, so every ChargeView instance shares it and each completed channel fetch replaces it.
     * It is null until the first fetch completes, and the pay and coupon handlers return early
     * while it is null or empty.
     */
    public static List<ChannelMessage> channelList;
    private FragmentActivity activity;
    private ListView channelListView;// 充值方式列表
    private TextView productNameText;//商品名称
    private TextView priceText;//商品原价
    private TextView amountText;// 金额
    private TextView discountText;// 折扣率
    private ImageView closeButton;// 关闭按钮
    private TextView deductionText;// 抵扣券
    private Context context;
    private Button payButton;// 支付按钮

    private ChannelAdapter channelAdapter;

    private boolean isPortrait;// 是否是竖屏
    /**
     * Order price in yuan, from the intent's "money" extra; platform coin prices are this value
     * times 10.
     */
    private double totalAmount;// 需要支付的总价
    private String productName; //商品名称
    private String productDesc; // 商品说明
    private String serverId; // 服务器id
    private String roleId;// 角色id
    /**
     * Multiplier applied to the price after the coupon. 1.0 means no discount, and discount * 10
     * gives the shown 折 figure, so 0.8 shows as "(8.0折)".
     */
    private double discount = 1.000d; // 折扣
    private String attach;// 透传参数

    /**
     * Holds yuan for cash channels but platform coins while channel 1 is selected, and the pay
     * button sends this same number as "paymoney". For example, a 10 yuan order with no coupon is
     * 10.0 on a cash row and 100.0 on the coin row.
     */
    private double payAmount = 0; // 用户最终需要支付的金额
    /**
     * Starts as "0" and is replaced by getDeduction with the chosen coupon's id; it is sent as the
     * "cid" extra.
     */
    private String couponId = "0"; //抵扣券编号
    /**
     * Coupon value in yuan. It is kept after getDeduction so that switching channels reprices with
     * the same coupon.
     */
    private double couponMoney = 0; // 抵扣金额

    /**
     * Position of the selected row in channelList. It starts at 0 because the adapter draws row 0
     * as selected.
     */
    private int selectedIndex = 0;
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");
    // rebate //规则提示
    private TextView rebateText;
    private RelativeLayout deductionLayout;

    /**
     * 构造函数
     *
     * @param activity
     * @param listener
     */
    public ChargeView(FragmentActivity activity, OnChargerListener listener) {
        super();
        // 初始化
        this.activity = activity;
        // The application context is used for inflation, resource lookup and starting activities.
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which the
        // browser intent below adds.
        this.context = activity.getApplicationContext();
        // 横竖屏获取
        this.isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // 加载布局视图
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // rootView and inflater are inherited fields; the adapter reuses inflater for its rows.
        rootView = inflater.inflate(MResource.getIdByName(context, "layout", "ttw_charge"), null);

        channelListView = rootView.findViewById(MResource.getIdByName(context, "id", "lv_pay"));
        deductionLayout = rootView.findViewById(MResource.getIdByName(context, "id", "charge_rl_deduction"));
        // onPostExecute runs on the main thread. So when this constructor runs there too, the
        // fetched list is applied only after the views below are found and loadOrderInfo has
        // filled in the order that row 0 is priced from.
        loadChannels(activity);
        rebateText = rootView.findViewById(MResource.getIdByName(context, "id", "charge_text_fanli"));
        // 提示规则
        rebateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If the app named by UConstants.getUrlAppBox() is installed, every running
                // process with that name is killed and the app is started again with actionId 6 in
                // its extras. Otherwise the invite URL, with the invite code appended, is opened.
                if (AppInstallChecker.isInstalled(context, UConstants.getUrlAppBox())) {
                    //1。杀掉另外一个进程
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                    ActivityManager.RunningAppProcessInfo procInfo;
                    int i = 0;
                    while (i < procInfos.size()) {

                        procInfo = procInfos.get(i);
                        if (procInfo.processName.equals(UConstants.getUrlAppBox())) {
                            android.os.Process.killProcess(procInfo.pid);
                        }
                        i++;
                    }
                    //2。启动被杀掉的进程
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(UConstants.getUrlAppBox());
                    Bundle data = new Bundle();
                    data.putInt("actionId", 6);
                    launchIntent.putExtras(data);
                    context.startActivity(launchIntent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(UConstants.getUrlInvite() + ValnonorSDKAppService.inviteCode));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        // 商品原价
        priceText = rootView.findViewById(MResource.getIdByName(context, "id", "price"));
        // The original price is drawn struck through, next to the discounted amount shown in
        // amountText.
        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线;
        // 商品名称
        productNameText = rootView.findViewById(MResource.getIdByName(context, "id", "PropName"));
        //总价
        amountText = rootView.findViewById(MResource.getIdByName(context, "id", "values"));
        //折扣
        discountText = rootView.findViewById(MResource.getIdByName(context, "id", "discount"));
        // 关闭按钮
        closeButton = rootView.findViewById(MResource.getIdByName(context, "id", "clear"));
        //支付按钮
        payButton = rootView.findViewById(MResource.getIdByName(context, "id", "btn_pay"));
        //抵扣券
        deductionText = rootView.findViewById(MResource.getIdByName(context, "id", "tv_deduction"));

        // 支付按钮点击事件
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Until the channels have loaded there is nothing to pay with.
                if (channelList == null || channelList.isEmpty()) {
                    return;
                }
                // Turned off before dispatch so repeated taps cannot start a second payment. A
                // channel without a pay case turns it back on here, and ChargeActivity does when a
                // pay screen returns neither 200 nor 300.
                payButton.setClickable(false);
                // Static fields, so they keep whatever this view last sent until the next tap
                // overwrites them.
                WaitConfirmationActivity.payAmount = payAmount;
                WaitConfirmationActivity.productDesc = productDesc;
                // These extras are written into the hosting activity's own intent, not a new one,
                // so they stay on it; the launchers below are given only the activity.
                Intent i = activity.getIntent();
                i.putExtra("roleid", roleId);
                i.putExtra("serverid", serverId);
                i.putExtra("money", totalAmount);
                i.putExtra("paymoney", payAmount);                               //折扣后应支付金额
                i.putExtra("cid", couponId);

                //应付金额为0时直接进入0元支付
                if (payAmount < 0.001) {
                    Intent intent = new Intent(context, ZeroPayActivity.class);
                    intent.putExtra("discount", discount);
                    intent.putExtra("roleid", roleId);
                    intent.putExtra("money", totalAmount);
                    intent.putExtra("serverid", serverId);
                    intent.putExtra("productname", productName);
                    intent.putExtra("productdesc", productDesc);
                    intent.putExtra("fcallbackurl", "");
                    intent.putExtra("attach", attach);
                    intent.putExtra("price", payAmount); //抵用券后原始价格
                    intent.putExtra("paymoney", payAmount); // 抵用券折扣后应支付金额
                    intent.putExtra("cid", couponId);
                    intent.putExtra("id", channelList.get(selectedIndex).channelId);
                    activity.startActivityForResult(intent, 400);
                } else {

                    // Channel ids not listed fall to default, which turns the button back on.
                    switch (channelList.get(selectedIndex).channelId) {
                        //平台币支付
                        case 1:
                            // Only the platform coin launcher receives couponId and payAmount
                            // directly; the other launchers are given just the activity.
                            PlatformCoinPayLauncher platformCoinPayLauncher = new PlatformCoinPayLauncher();
                            platformCoinPayLauncher.setPayInfo(couponId, payAmount);
                            platformCoinPayLauncher.attach(activity);
                            platformCoinPayLauncher.launch();
                            break;
                        //余额
                        case 2:
                            BalancePayLauncher balancePayLauncher = new BalancePayLauncher();
                            balancePayLauncher.attach(activity);
                            balancePayLauncher.launch();
                            break;
                        //支付宝
                        case 3:
                            AlipayLauncher alipayLauncher = new AlipayLauncher();
                            alipayLauncher.pay(activity);
                            break;
                        //支付宝二维码
                        case 22:
                            SimplePayLauncher simplePayLauncher = new SimplePayLauncher();
                            simplePayLauncher.attach(activity);
                            simplePayLauncher.launch();
                            break;
                        //蚂蚁金服
                        case 41:
                            // Cases 41 and 42 use the same launcher and differ only in the "type"
                            // extra written to the activity intent before launch.
                            i.putExtra("type", "zfb");
                            QrPayLauncher alipayQrLauncher = new QrPayLauncher();
                            alipayQrLauncher.attach(activity);
                            alipayQrLauncher.launch();
                            break;
                        //微信二维码
                        case 42:
                            i.putExtra("type", "wx");
                            QrPayLauncher wechatQrLauncher = new QrPayLauncher();
                            wechatQrLauncher.attach(activity);
                            wechatQrLauncher.launch();
                            break;
                        //网关
                        case 11:
                            BankPayLauncher bankPayLauncher = new BankPayLauncher();
                            bankPayLauncher.attach(activity);
                            bankPayLauncher.launch();
                            break;
                        //千人付
                        case 31:
                        case 32:
                            ChannelPayLauncher channelPayLauncher = new ChannelPayLauncher();
                            // 31 and 32 share one launcher, which is given the channel id to tell
                            // them apart.
                            channelPayLauncher.attach(activity, channelList.get(selectedIndex).channelId);
                            channelPayLauncher.launch();
                            break;
                        case 33:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                            // Of 33 to 38, ids 33, 36 and 38 get payType "zfb" and ids 34, 35 and
                            // 37 get "wx"; the id itself goes in "payId".
                            if (channelList.get(selectedIndex).channelId == 33 || channelList.get(selectedIndex).channelId == 36 || channelList.get(selectedIndex).channelId == 38) {
                                i.putExtra("payType", "zfb");
                            } else {
                                i.putExtra("payType", "wx");
                            }
                            i.putExtra("payId", channelList.get(selectedIndex).channelId);
                            WebPayLauncher wpLauncher = new WebPayLauncher();
                            wpLauncher.pay(activity);
                            break;
                        default:
                            payButton.setClickable(true);
                            break;
                    }
                }


            }
        });

        // 关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // 点击抵扣券布局
        deductionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A coupon is priced for the selected channel, so the channels must have loaded.
                if (channelList == null || channelList.isEmpty()) {
                    return;
                }
                // DeductionDialog gets this view as its SetOnSelectDeduction along with the order
                // total, and a chosen coupon comes back through getDeduction.
                DeductionDialog deductionDialog = new DeductionDialog();
                deductionDialog.init(ChargeView.this, totalAmount);
                deductionDialog.show(activity.getSupportFragmentManager(), DeductionDialog.class.getName());
            }
        });

        // 支付方式选择
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parents, View view, int index, long id) {
                // getChildAt counts visible child views, which line up with list positions as long
                // as every row is laid out, as resizeListView arranges.
                ImageView lastSelect = parents.getChildAt(selectedIndex).findViewById(MResource.getIdByName(parents.getContext(), "id", "select"));
                lastSelect.setImageResource(MResource.getIdByName(parents.getContext(), "drawable", "valnonor_crossout1"));

                ImageView newSelect = view.findViewById(MResource.getIdByName(parents.getContext(), "id", "select"));
                newSelect.setImageResource(MResource.getIdByName(parents.getContext(), "drawable", "valnonor_crossout2"));

                selectedIndex = index;

                // Channel 1 is priced in platform coins; every other id is priced in yuan.
                if (channelList.get(index).channelId == 1) {
                    updatePlatformCoinPrice();
                } else {
                    updateCashPrice();
                }

                // 根据所选项调整软键盘模式
                if (id >= 0) {
                    int mode = (int) id;
                    if (!isPortrait) {
                        switch (mode) {
                            case 5:
                            case 0:
                                activity.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                                break;
                        }
                    } else {
                        activity.getWindow().setSoftInputMode(mode == 5 ?
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            }
        });
        // Runs last, after every view field is set, because it writes to productNameText,
        // priceText, amountText and discountText.
        loadOrderInfo();
    }

    // 保留2位小数
    public static Double roundToCents(double v) {
        // BigDecimal.valueOf rounds the shortest decimal form of v, so 1.005 rounds to 1.01.
        BigDecimal b = BigDecimal.valueOf(v);
        // Returns a boxed Double that callers concatenate into text, so 12.5 shows as "12.5", not
        // "12.50".
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 获取充值方式列表
    private void loadChannels(final FragmentActivity activity) {
        new AsyncTask<Void, Void, List<ChannelMessage>>() {

            @Override
            protected List<ChannelMessage> doInBackground(Void... params) {
                // Runs off the main thread. Whatever list comes back, including null, is handed to
                // onPostExecute.
                ApiClient apiClient = ApiClient.getInstance(activity);
                return apiClient.getChannelList(ValnonorSDKAppService.appId);
            }

            @Override
            protected void onPostExecute(List<ChannelMessage> result) {
                super.onPostExecute(result);
                // A null result is stored as is; the adapter then reports 0 rows and the pay and
                // coupon handlers do nothing.
                ChargeView.channelList = result;
                channelAdapter = new ChannelAdapter();
                channelListView.setAdapter(channelAdapter);
                // A new adapter is made for each fetch, and the list is resized so that every row
                // shows at full height.
                ChargeView.resizeListView(channelListView);
                // Row 0 is drawn as selected, so it is priced as if it had been tapped.
                if (result != null && !result.isEmpty()) {
                    if (result.get(0).channelId == 1) {
                        updatePlatformCoinPrice();
                    } else {
                        updateCashPrice();
                    }
                }
            }

        }.execute();
    }

    // 按所有子项的高度设置ListView的高度
    public static void resizeListView(ListView listView) {
        // Wrapped in a try, so any exception, such as an adapter of another class failing the
        // cast, leaves the list's height as it was.
        try {
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            // 如果listView没有adapter，返回。
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                // listAdapter.getView(i, null, listView)得到子item的view,
                // 并测量子item的width和height
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
                // natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Row heights plus the gaps between rows: 3 rows of 60 px with a 2 px divider give 180
            // + 2 × 2 = 184 px.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        } catch (Exception e) {

        }

    }

    // 获取视图
    public View getRootView() {
        return rootView;
    }

    // 设置监听（空实现）
    public void setListener(View.OnClickListener listener) {
    }

    // 获取订单信息
    public void loadOrderInfo() {
        // Missing extras fall back to a price of 1 and a discount of 1. Missing string extras
        // become null, which setText shows as empty.
        Intent i = activity.getIntent();
        roleId = i.getStringExtra("roleid");
        serverId = i.getStringExtra("serverid");
        totalAmount = i.getDoubleExtra("money", 1);
        productName = i.getStringExtra("productname");
        productDesc = i.getStringExtra("productdesc");
        i.getStringExtra("fcallbackurl");
        attach = i.getStringExtra("attach");
        discount = i.getDoubleExtra("discount", 1);
        productNameText.setText(productName);

        priceText.setText(totalAmount + "元");
        // couponMoney is 0 here unless a coupon was already chosen. 10 yuan at discount 0.8 gives
        // 8.0, shown as "8.0元" because the Double is concatenated directly rather than passed
        // through moneyFormat.
        payAmount = (totalAmount - couponMoney) * discount;
        payAmount = roundToCents(payAmount);
        amountText.setText(payAmount + "元");

        if (discount * 10 == 10)
            discountText.setText("");
        else
            discountText.setText("(" + (discount * 10) + "折)");

    }

    /**
     * 更新现金支付时的价格
     */
    public void updateCashPrice() {
        productNameText.setText(productName);
        priceText.setText(totalAmount + "元");

        // The discount label is hidden for balance (channel 2) because that channel pays without
        // the discount.
        if (discount * 10 != 10 && channelList.get(selectedIndex).channelId != 2)
            discountText.setText("(" + (discount * 10) + "折)");
        else
            discountText.setText("");

        // new BigDecimal(double) takes the exact binary value, and only the final setScale rounds,
        // half up, to cents. For example, 10 yuan with a 2 yuan coupon at discount 0.8 gives 8 ×
        // 0.8 = 6.40.
        BigDecimal total = new BigDecimal(totalAmount);
        BigDecimal deduction = new BigDecimal(couponMoney);

        //如果支付方式是余额就不使用折扣
        if (channelList.get(selectedIndex).channelId == 2) {
            // Math.max floors the result at 0 when the coupon exceeds the price: a 12 yuan coupon
            // on 10 yuan gives 0, which the pay button then routes to ZeroPayActivity.
            payAmount = Math.max(0d, total.subtract(deduction).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        } else {
            BigDecimal discountPrice = new BigDecimal(discount);
            payAmount = Math.max(0d, total.subtract(deduction).multiply(discountPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        }

        //更新显示
        amountText.setText(moneyFormat.format(payAmount) + "元");
    }

    /**
     * 更新平台币抵扣是的价格
     */
    public void updatePlatformCoinPrice() {
        productNameText.setText(productName);
        // Coin prices are yuan times 10, so a 10 yuan order shows "100.0平台币".
        priceText.setText((totalAmount * 10) + "平台币");
        payAmount = Math.round((totalAmount - couponMoney) * discount * 10);

        BigDecimal total = new BigDecimal(totalAmount);
        BigDecimal deduction = new BigDecimal(couponMoney);
        BigDecimal discountPrice = new BigDecimal(discount * 10);
        // Uses discount * 10 as the multiplier. 10 yuan less a 2 yuan coupon at discount 1 gives 8
        // × 10 = 80.00 coins, rounded half up to two places and floored at 0.
        payAmount = Math.max(0d, total.subtract(deduction).multiply(discountPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

        amountText.setText(payAmount + "平台币");
        if (discount * 10 == 10)
            discountText.setText("");
        else
            discountText.setText("(" + (discount * 10) + "折)");
    }

    /**
     * 得到抵扣券的金额(实现回调)
     */
    @Override
    public void getDeduction(DeductionInfo deductionInfo) {
        // The coupon value and id are stored here so that later repricing and the pay button use
        // them.
        if (channelList.get(selectedIndex).channelId == 1) {
            //抵扣的钱
            couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
            //平台币情况
            productNameText.setText(productName);
            priceText.setText((totalAmount * 10) + "平台币");
            // In coins, rounded to a whole number: 10 yuan less a 2 yuan coupon at discount 0.8
            // gives Math.round(8 × 0.8 × 10) = 64.
            payAmount = Math.round((totalAmount - couponMoney) * discount * 10);
            amountText.setText(payAmount + "平台币");
            deductionText.setText(deductionInfo.getCoupon_money() + "元优惠券");
            if (discount * 10 == 10)
                discountText.setText("");
            else
                discountText.setText("(" + (discount * 10) + "折)");

            couponId = deductionInfo.getId();
        } else {
            BigDecimal total = new BigDecimal(totalAmount);
            BigDecimal deduction = new BigDecimal(deductionInfo.getCoupon_money());
            BigDecimal discountPrice = new BigDecimal(discount);
            // Computed before the branch but used only for channels other than balance.
            BigDecimal discountTotal = total.subtract(deduction).multiply(discountPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
            couponMoney = deduction.doubleValue();
            //余额支付需要减去之前的抵扣卷
            if (channelList.get(selectedIndex).channelId == 2) {
                // Balance pays the total minus the coupon with no discount: 10 − 2 = 8, floored at 0.
                payAmount = Math.max(0d, total.subtract(deduction).doubleValue());
            } else {
                payAmount = Math.max(0d, discountTotal.doubleValue());
            }
            amountText.setText(moneyFormat.format(payAmount) + "元");
            deductionText.setText(deductionInfo.getCoupon_money() + "元优惠券");
            couponId = deductionInfo.getId();
        }
    }

    /**
     * 输入框点击事件
     */
    @Override
    public void onClick(View v) {
        // The tv_moblieCard view stops the window from resizing for the keyboard; any other view
        // makes it resize.
        if (v.getId() == MResource.getIdByName(context, "id", "tv_moblieCard")) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    // 充值列表
    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null-safe, so the adapter reports 0 rows until a fetch succeeds.
            return null != channelList ? channelList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return channelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Each row is inflated once and its views are cached in a ChannelViewHolder tag, so
            // recycled rows skip the lookups.
            if (view == null) {
                //加载自定义的布局
                view = inflater.inflate(MResource.getIdByName(context, "layout", "ttw_charge_list"), null);
                ChannelViewHolder holder = new ChannelViewHolder();
                holder.payMethodText = view.findViewById(MResource.getIdByName(context, "id", "tv_paymethod"));
                holder.iconView = view.findViewById(MResource.getIdByName(context, "id", "iv_payicon"));
                holder.balanceText = view.findViewById(MResource.getIdByName(context, "id", "tv_balance"));
                holder.selectView = view.findViewById(MResource.getIdByName(context, "id", "select"));
                view.setTag(holder);
            }

            ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
            // Only row 0 is given the selected marker here, matching the starting value of
            // selectedIndex; later selection changes are drawn by onItemClick.
            int channelId = channelList.get(i).channelId;

            //设置默认选则
            if (i == 0)
                holder.selectView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_crossout2"));

            /**
             * 设置支付方式名称 图标 余额及支付通道名称
             */
            switch (channelId) {
                // Every listed id sets its name from channelDes, and channels 1 and 2 also show a
                // balance from ValnonorSDKAppService rounded by roundToCents. An id outside these
                // cases gets neither a name nor an icon set.
                case 1:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.balanceText.setText("(余额:" + roundToCents(ValnonorSDKAppService.platformCoinBalance) + ")");
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_pay_ptb_normal"));
                    break;

                case 2:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.balanceText.setText("(余额:" + roundToCents(ValnonorSDKAppService.voucherBalance) + ")");
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_djqnormol_btn"));
                    break;

                case 31:
                case 34:
                case 35:
                case 37:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_wechat_icon_normal"));
                    break;
                case 15:
                case 11:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_pay_alipaynormal_btn"));
                    break;

                case 32:
                case 33:
                case 3:
                case 36:
                case 38:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_pay_alipaynormal_btn"));
                    break;

                case 12:
                case 42:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_wechat_icon_normal"));
                    break;

                case 22:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_wechat_icon_normal"));
                    break;

                case 16:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_wechat_icon_normal"));
                    break;

                case 41:
                    holder.payMethodText.setText(channelList.get(i).channelDes);
                    holder.iconView.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_pay_alipaynormal_btn"));
                    break;

            }
            return view;
        }
    }

    /**
     * Holds the four views of one row so that getView finds them without searching the row again.
     */
    static class ChannelViewHolder {
        TextView payMethodText;// 支付方式
        TextView balanceText;// 余额
        ImageView iconView;// 支付图标
        ImageView selectView;// 支付选择按钮
    }

}
