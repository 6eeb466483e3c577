/*
 * A plain response holder: a numeric code, a message and an Obj carrying privContent, plus three
 * code constants.
 */
package com.brivitro.overtime.calculator.loginAndVip.model;

public class PolicyModel {
    public static final int USEREXISTCODE = 1;
    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;

    public Obj obj;
    public String msg;
    public int code;

    public static class Obj {
        public String privContent;
    }

}
