/*
 * Read-only reply filled from JSON by field name; a caller should check getCode before getObj,
 * since obj may be null, as it is for feedback.
 */
package com.brivitro.overtime.calculator.loginAndVip.model;

import java.util.List;

/**
 * The backend's answer to the price-list and feedback requests: code 200 is success, obj the
 * membership products (absent for feedback).
 */
public class VipConfigModel {
    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
