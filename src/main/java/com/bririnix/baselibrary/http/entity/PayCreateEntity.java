/*
 * Mutable result of creating an order before payment: status, error message, whether the channel
 * pays, the order number and extra parameters. All of these are filled through setters.
 */
package com.bririnix.baselibrary.http.entity;

/**
 * 预下单结果
 */
public class PayCreateEntity {

    private String status;
    private String errorMsg;
    private boolean channelPay;
    private String orderNo;
    private String extraParam;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isChannelPay() {
        return channelPay;
    }

    public void setChannelPay(boolean channelPay) {
        this.channelPay = channelPay;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    @Override
    public String toString() {
        // Shows only the order number, extra parameters and the channel flag. Status and error
        // message must be read through their getters.
        return "PayCreateEntity{orderNo='" + orderNo + "', extraParam='" + extraParam
                + "', channelPay=" + channelPay + "}";
    }
}
