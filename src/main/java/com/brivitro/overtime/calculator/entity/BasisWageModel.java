/*
 * Stores the wage settings as one LitePal row. Every amount stays a String, so callers must parse
 * the text before doing arithmetic with it.
 */
package com.brivitro.overtime.calculator.entity;

import org.litepal.crud.LitePalSupport;

/**
 * The user's wage settings: monthly wage, hourly wage and the three overtime hourly rates
 * (weekday, weekend, holiday), all kept as the text typed in.
 */
public class BasisWageModel extends LitePalSupport {
    /**
     * This is LitePal's row id; the class gives it a setter but no getter.
     */
    private long id;
    private String monthWage;
    private String hoursWage;
    /**
     * Each value is kept as the typed text, so it may be empty, or null when it has never been
     * set.
     */
    private String overtimeWage1;
    private String overtimeWage2;
    private String overtimeWage3;

    public void setId(long id) {
        this.id = id;
    }

    public String getMonthWage() {
        return monthWage;
    }

    public void setMonthWage(String monthWage) {
        this.monthWage = monthWage;
    }

    public String getHoursWage() {
        return hoursWage;
    }

    public void setHoursWage(String hoursWage) {
        this.hoursWage = hoursWage;
    }

    public String getOvertimeWage1() {
        return overtimeWage1;
    }

    public void setOvertimeWage1(String overtimeWage1) {
        this.overtimeWage1 = overtimeWage1;
    }

    public String getOvertimeWage2() {
        return overtimeWage2;
    }

    public void setOvertimeWage2(String overtimeWage2) {
        this.overtimeWage2 = overtimeWage2;
    }

    public String getOvertimeWage3() {
        return overtimeWage3;
    }

    public void setOvertimeWage3(String overtimeWage3) {
        this.overtimeWage3 = overtimeWage3;
    }
}
