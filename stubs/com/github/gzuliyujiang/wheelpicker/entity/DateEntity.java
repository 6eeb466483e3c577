// Stand-in for the AndroidPicker wheel-picker library, which is not served: a calendar date value.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

/** An immutable year/month/day triple; month and day are 1-based. */
public class DateEntity {

    private final int year;
    private final int month;
    private final int day;

    private DateEntity(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static DateEntity target(int year, int month, int day) {
        return new DateEntity(year, month, day);
    }

    public static DateEntity today() {
        return from(Calendar.getInstance());
    }

    /** The date {@code years} years from today (negative for the past). */
    public static DateEntity yearOnFuture(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        return from(calendar);
    }

    private static DateEntity from(Calendar calendar) {
        return new DateEntity(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
