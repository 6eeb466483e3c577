/*
 * Drives the calculator screen by clicking keypad buttons by their labels and reading the display.
 * The display keeps its state between press calls, so each assertion in a test continues from
 * where the previous one left it.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdSdkHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private CalculatorActivity activity;

    @Before
    public void open() {
        // Initialised before setupActivity so the screen is created with the ad holder already
        // set.
        AdSdkHolder.initSdk(null);
        activity = Robolectric.setupActivity(CalculatorActivity.class);
    }

    /** Presses each key in turn and returns the display. */
    private String press(String... keys) {
        ViewGroup pad = activity.findViewById(R.id.gl_keys);
        for (String key : keys) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                View child = pad.getChildAt(i);
                // Every child of gl_keys is cast to TextView; a matching label is clicked, so a
                // label that appeared twice would be pressed twice.
                if (((TextView) child).getText().toString().equals(key)) {
                    child.performClick();
                }
            }
        }
        return ((TextView) activity.findViewById(R.id.tv_display)).getText().toString();
    }

    @Test
    public void computesFromLeftToRight() {
        assertEquals("12 + 3", press("1", "2", "+", "3"));
        // Pressing × after "12 + 3" carries on from 15, so 15 × 2 gives 30.
        assertEquals("30", press("×", "2", "="));
        assertEquals("29", press("−", "1", "="));
        assertEquals("3.5", press("7", "÷", "2", "="));
        assertEquals("0.3", press("0", ".", "1", "+", ".", "2", "="));
        // After C, a leading − with nothing before it works as 0 − 5.
        assertEquals("-5", press("C", "−", "5", "="));
    }

    @Test
    public void divisionByZeroWarnsAndClears() {
        assertEquals("0", press("8", "÷", "0", "="));
        assertEquals("除数不能为0", IncomeTaxCalculatorActivityTest.toast());
        assertEquals("0", press("C"));
    }
}
