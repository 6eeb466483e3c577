/*
 * Holds one server response for ad settings: an integer status code with a message, a
 * string-to-string map payload, and two integer flags, vacation and closeAd. Each is exposed
 * through plain getters and setters with no checks.
 */
package com.brivitro.overtime.calculator.loginAndVip.model;

import java.util.Map;

public class AdConfigModel {
    /**
     * Named values for code, so callers can compare getCode() against these instead of bare
     * numbers.
     */
    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;

    /**
     * 使用用户名已存在
     */
    public static final int USEREXISTCODE = 1;
    private int vacation;
    private int closeAd;
    private int code;// code 为 0 失败;code 为 1 有该用户;code 为 200 成功
    private String msg;
    private Map<String, String> obj;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
