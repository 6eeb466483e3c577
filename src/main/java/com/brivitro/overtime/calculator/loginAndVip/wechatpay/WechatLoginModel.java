/*
 * Fields are matched to JSON keys by name, which is why access_token keeps its underscore.
 */
package com.brivitro.overtime.calculator.loginAndVip.wechatpay;

/**
 * WeChat's answer to the access-token request that follows sign-in.
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
