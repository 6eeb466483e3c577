/*
 * Part of the WeChat Pay stand-in (see WechatPayTools): the outcome of a payment.
 */
package com.brivitro.overtime.calculator.loginAndVip.wechatpay;

public interface OnRequestListener {

    /** @param ret 0 when paid, otherwise the payment failed and msg says why */
    void onCallback(int ret, String msg);
}
