/*
 * Dialog fragment that fetches, in the background, the coupons usable for a given amount and lists
 * them by value. init has to supply the listener and amount before the view is created, because
 * the fetch reads total. A tap hands the chosen coupon to the listener and dismisses the dialog.
 */
package com.valnonor.sdk.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择抵扣券：列出用户可用于该金额的抵扣券，选中的交给 getDeduction 后关闭
 */
public class DeductionDialog extends DialogFragment {

    private SetOnSelectDeduction listener;
    private double total;

    /**
     * Call before the dialog is shown; onCreateView reads total when it starts the fetch.
     */
    public void init(SetOnSelectDeduction listener, double total) {
        this.listener = listener;
        this.total = total;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "valnonor_deduction_dialog"), container, false);
        final ListView couponList = view.findViewById(MResource.getIdByName(getActivity(), "id", "lv_deduction"));
        final View emptyView = view.findViewById(MResource.getIdByName(getActivity(), "id", "tv_deduction_empty"));
        final ApiClient apiClient = ApiClient.getInstance(getActivity());
        new AsyncTask<Void, Void, List<DeductionInfo>>() {

            @Override
            protected List<DeductionInfo> doInBackground(Void... params) {
                // Runs off the main thread. A null return is handled in onPostExecute.
                return apiClient.getCoupons(total);
            }

            @Override
            protected void onPostExecute(final List<DeductionInfo> result) {
                // 请求失败时按没有抵扣券显示
                final List<DeductionInfo> coupons = result == null ? new ArrayList<DeductionInfo>() : result;
                List<String> names = new ArrayList<>();
                for (DeductionInfo coupon : coupons) {
                    // Each label is the coupon value followed by 元优惠券; for example, a value of 5
                    // gives "5元优惠券". Labels and coupons share the same indices.
                    names.add(coupon.getCoupon_money() + "元优惠券");
                }
                couponList.setAdapter(new ArrayAdapter<>(couponList.getContext(), android.R.layout.simple_list_item_1, names));
                // The empty view appears whenever the list has no items, including after a failed
                // request.
                couponList.setEmptyView(emptyView);
                couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes coupons directly because names was built in the same
                        // order.
                        listener.getDeduction(coupons.get(position));
                        dismiss();
                    }
                });
            }
        }.execute();
        return view;
    }
}
