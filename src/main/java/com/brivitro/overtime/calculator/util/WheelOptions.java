/*
 * Builds the fixed item lists for the record screen's two option wheels, overtime hours and
 * overtime kinds; each call returns a new ArrayList, so one caller's changes never reach another's
 * list.
 */
package com.brivitro.overtime.calculator.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of the record screen's option wheels.
 */
public final class WheelOptions {

    private WheelOptions() {
    }

    /**
     * Hours in half-hour steps from 0.5 to 24; the record screen appends "小时" to the picked item.
     * Position 3 ("2") is the wheel's starting choice.
     */
    public static List<String> getHourItems() {
        List<String> items = new ArrayList<>();
        for (int half = 1; half <= 48; half++) {
            // Odd counts are halves: half 3 gives "1.5" and half 4 gives "2", for 48 items from
            // "0.5" to "24".
            items.add(half % 2 == 0 ? String.valueOf(half / 2) : (half / 2) + ".5");
        }
        return items;
    }

    /** The kinds of overtime, in the order of the three overtime rates. */
    public static List<String> getTypeItems() {
        List<String> items = new ArrayList<>();
        items.add("工作日加班");
        items.add("周末加班");
        items.add("节假日加班");
        return items;
    }
}
