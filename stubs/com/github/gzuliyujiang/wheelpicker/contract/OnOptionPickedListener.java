// Stand-in for the AndroidPicker wheel-picker library, which is not served: option callback.
package com.github.gzuliyujiang.wheelpicker.contract;

/** Receives the option confirmed in an {@code OptionPicker}. */
public interface OnOptionPickedListener {

    /** @param position index of the picked item in the data list; @param item the item itself */
    void onOptionPicked(int position, Object item);
}
