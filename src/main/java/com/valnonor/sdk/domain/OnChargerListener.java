/*
 * The game's payment callback: one method for success and one for failure, both given a
 * PaymentCallbackInfo.
 */
package com.valnonor.sdk.domain;

public interface OnChargerListener {
    void paymentSuccess(PaymentCallbackInfo callbackInfo);
    void paymentError(PaymentCallbackInfo callbackInfo);
}
