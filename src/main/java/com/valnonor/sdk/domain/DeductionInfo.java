/*
 * Immutable voucher entry: its id and coupon amount, both kept as the strings they were given.
 */
package com.valnonor.sdk.domain;

/**
 * 抵扣券
 */
public class DeductionInfo {
    private String id;
    private String coupon_money;

    public DeductionInfo(String id, String coupon_money) {
        this.id = id;
        this.coupon_money = coupon_money;
    }

    public String getId() {
        return id;
    }

    public String getCoupon_money() {
        return coupon_money;
    }
}
