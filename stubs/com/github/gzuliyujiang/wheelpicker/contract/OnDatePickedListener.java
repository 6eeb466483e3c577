// Stand-in for the AndroidPicker wheel-picker library, which is not served: date callback.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Receives the date confirmed in a {@code DatePicker}; month and day are 1-based. */
public interface OnDatePickedListener {

    void onDatePicked(int year, int month, int day);
}
