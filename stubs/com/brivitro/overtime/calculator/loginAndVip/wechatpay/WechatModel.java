/*
 * Part of the WeChat Pay stand-in (see WechatPayTools): the order to pay.
 */
package com.brivitro.overtime.calculator.loginAndVip.wechatpay;

public class WechatModel {
    private final String orderNo;
    /** In fen (1/100 yuan). */
    private final String price;
    private final String body;
    private final String packageName;
    private final String notifyUrl;

    public WechatModel(String orderNo, String price, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.price = price;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
