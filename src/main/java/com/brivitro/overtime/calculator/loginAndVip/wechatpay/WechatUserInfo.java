/*
 * Fields are matched to JSON keys by name, so callers test errcode before using openid and
 * nickname.
 */
package com.brivitro.overtime.calculator.loginAndVip.wechatpay;

/**
 * WeChat's answer to the user-info request; errcode is set only when WeChat rejects it.
 */
public class WechatUserInfo {
    public String openid;
    public String nickname;
    public String errcode;
}
