/*
 * A LitePal row holding both parts of a day. RecordActivity loads it by date and reads oHourPos or
 * lHourPos to see which part exists.
 */
package com.brivitro.overtime.calculator.entity;

import org.litepal.crud.LitePalSupport;

/**
 * One day's record: an overtime part (o*) and a leave part (l*). A part is present when its
 * hour position is above -1; a new record starts with both parts absent (-1), and a cleared
 * part is marked -2.
 */
public class OvertimeModel extends LitePalSupport {
    public long id;
    /** "yyyy-MM-dd" */
    public String date;
    /** "yyyy-MM", the first seven characters of date */
    public String yearMonth;

    public String oHour;
    public int oHourPos = -1;
    public String oWage;
    public int oWagePos = -1;
    public String oType;
    public int oTypePos = -1;
    public String oContent;

    public String lHour;
    public int lHourPos = -1;
    public String lWage;
    public int lWagePos = -1;
    public String lContent;
}
