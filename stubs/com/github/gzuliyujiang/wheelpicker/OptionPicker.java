// Stand-in for the AndroidPicker wheel-picker library, which is not served: a dialog with one
// NumberPicker wheel over a list of items.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;

import java.util.ArrayList;
import java.util.List;

/** Shows the items' {@code toString()} on a wheel and reports the confirmed one. */
public class OptionPicker extends PickerDialog {

    private final NumberPicker wheel;
    private List<?> data = new ArrayList<>();
    private int defaultPosition;
    private OnOptionPickedListener listener;

    public OptionPicker(Activity activity) {
        this(activity, new NumberPicker(activity));
    }

    private OptionPicker(Activity activity, NumberPicker wheel) {
        super(activity, wheel);
        this.wheel = wheel;
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<?> data) {
        this.data = new ArrayList<>(data);
        String[] labels = new String[Math.max(1, this.data.size())];
        labels[0] = "";
        for (int i = 0; i < this.data.size(); i++) {
            labels[i] = String.valueOf(this.data.get(i));
        }
        // The labels are dropped before the bounds change, since the platform checks their count.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
        setDefaultPosition(defaultPosition);
    }

    /** Turns the wheel to {@code position}; out-of-range positions go to the nearest item. */
    public void setDefaultPosition(int position) {
        defaultPosition = position;
        wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), position)));
    }

    public void setOnOptionPickedListener(OnOptionPickedListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        int position = wheel.getValue();
        if (listener != null && position < data.size()) {
            listener.onOptionPicked(position, data.get(position));
        }
    }
}
