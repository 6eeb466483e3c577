/*
 * Read-only reply filled from JSON by field name; UserManager checks code and takes obj as the
 * signed-in user.
 */
package com.brivitro.overtime.calculator.loginAndVip.model;

/**
 * The backend's answer to the account requests: code 200 is success, obj the user.
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
