/*
 * One schedule row held in plain public strings, which callers fill and read directly without
 * accessors.
 */
package com.brivitro.overtime.calculator.entity;

/**
 * One month of a repayment schedule, amounts in yuan to 2 places: interest (lixi), principal
 * (benjin), the balance left after it (shengyu), the payment (yuegong) and its month ("yyyy-MM").
 */
public class MortgageModel {
    public String lixi;
    public String benjin;
    public String shengyu;
    public String yuegong;
    public String date;
}
