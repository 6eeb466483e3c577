// Stand-in for the AndroidPicker wheel-picker library, which is not served: wheel label formatter.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Turns the numbers shown on the year, month and day wheels into labels. */
public interface DateFormatter {

    String formatYear(int year);

    String formatMonth(int month);

    String formatDay(int day);
}
