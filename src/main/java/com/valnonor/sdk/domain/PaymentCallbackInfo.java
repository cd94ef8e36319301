/*
 * Payment result for the game: message text and amount paid.
 */
package com.valnonor.sdk.domain;

/**
 * 支付回调信息
 */
public class PaymentCallbackInfo {
    public String msg;
    public double money;
}
