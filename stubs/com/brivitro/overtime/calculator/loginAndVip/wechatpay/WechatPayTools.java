/*
 * Stand-in for WeChat Pay, a billing service that is not rebuilt here: no order is placed and no
 * money moves. Every payment is answered unpaid, unless a test has called setPaidForTest(true).
 */
package com.brivitro.overtime.calculator.loginAndVip.wechatpay;

import android.app.Activity;

public final class WechatPayTools {

    /** ret for a completed payment, as WeChat Pay reports it. */
    public static final int PAID = 0;
    /** ret for a payment that did not go through. */
    public static final int UNPAID = -1;

    private static volatile boolean paidForTest;

    private WechatPayTools() {
    }

    /** Only tests call this: answers the following payments as paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Places the order and pays it; the listener hears the outcome before this returns. */
    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        if (paidForTest) {
            listener.onCallback(PAID, "支付成功");
        } else {
            listener.onCallback(UNPAID, "支付失败");
        }
    }
}
