// Stand-in for the AndroidPicker wheel-picker library, which is not served: year/month/day wheels
// built from the platform's NumberPicker.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.GregorianCalendar;

/**
 * Three wheels side by side for a date inside a range. The month wheel offers only the months of
 * the chosen year that lie in the range, and the day wheel the days of the chosen month.
 */
public class DateWheelLayout extends LinearLayout {

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private DateEntity start;
    private DateEntity end;
    private boolean resetWhenLinkage = true;

    public DateWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        yearWheel = addWheel(context);
        monthWheel = addWheel(context);
        dayWheel = addWheel(context);
        yearWheel.setOnValueChangedListener((wheel, oldValue, newValue) -> {
            if (resetWhenLinkage) {
                fillMonths(1, 1);
            } else {
                fillMonths(monthWheel.getValue(), dayWheel.getValue());
            }
        });
        monthWheel.setOnValueChangedListener((wheel, oldValue, newValue) ->
                fillDays(resetWhenLinkage ? 1 : dayWheel.getValue()));
        // Until a caller sets a range, ten years either side of today are offered.
        DateEntity today = DateEntity.today();
        start = DateEntity.target(today.getYear() - 10, 1, 1);
        end = DateEntity.target(today.getYear() + 10, 12, 31);
        select(today);
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** 0 shows year, month and day; 1 shows year and month only. */
    public void setDateMode(int mode) {
        // The library also has a month-and-day mode (2) that hides the year wheel; here every mode
        // but 1 shows all three wheels.
        dayWheel.setVisibility(mode == 1 ? GONE : VISIBLE);
    }

    public void setDateFormatter(DateFormatter formatter) {
        yearWheel.setFormatter(formatter::formatYear);
        monthWheel.setFormatter(formatter::formatMonth);
        dayWheel.setFormatter(formatter::formatDay);
    }

    /** Limits the wheels to the dates from {@code start} to {@code end}, both included. */
    public void setRange(DateEntity start, DateEntity end) {
        if (key(start) > key(end)) {
            DateEntity swap = start;
            start = end;
            end = swap;
        }
        this.start = start;
        this.end = end;
        select(DateEntity.target(yearWheel.getValue(), monthWheel.getValue(), dayWheel.getValue()));
    }

    /** Turns the wheels to {@code value}, or to the nearest end of the range if it lies outside. */
    public void setDefaultValue(DateEntity value) {
        select(value);
    }

    /**
     * Whether turning the year (or month) wheel moves the wheels after it back to their first
     * value; when false they keep their value as far as the new range allows.
     */
    public void setResetWhenLinkage(boolean resetWhenLinkage) {
        this.resetWhenLinkage = resetWhenLinkage;
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }

    private void select(DateEntity value) {
        if (key(value) < key(start)) {
            value = start;
        } else if (key(value) > key(end)) {
            value = end;
        }
        setBounds(yearWheel, start.getYear(), end.getYear(), value.getYear());
        fillMonths(value.getMonth(), value.getDay());
    }

    private void fillMonths(int wanted, int wantedDay) {
        int year = yearWheel.getValue();
        int min = year == start.getYear() ? start.getMonth() : 1;
        int max = year == end.getYear() ? end.getMonth() : 12;
        setBounds(monthWheel, min, max, wanted);
        fillDays(wantedDay);
    }

    private void fillDays(int wanted) {
        int year = yearWheel.getValue();
        int month = monthWheel.getValue();
        int min = year == start.getYear() && month == start.getMonth() ? start.getDay() : 1;
        int max = new GregorianCalendar(year, month - 1, 1)
                .getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        if (year == end.getYear() && month == end.getMonth()) {
            max = Math.min(max, end.getDay());
        }
        setBounds(dayWheel, min, max, wanted);
    }

    private static void setBounds(NumberPicker wheel, int min, int max, int wanted) {
        // Widen first so that the platform never sees a minimum above the maximum.
        wheel.setMinValue(Math.min(min, wheel.getMinValue()));
        wheel.setMaxValue(Math.max(max, wheel.getMaxValue()));
        wheel.setValue(Math.max(min, Math.min(max, wanted)));
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
    }

    private static int key(DateEntity date) {
        return date.getYear() * 10000 + date.getMonth() * 100 + date.getDay();
    }
}
