/*
 * Checks the compound-interest screen. Duration, principal and rate in percent go into three
 * fields, calculate is clicked, and the four result texts are joined with "|" for comparison. Ads
 * are switched off for each test and switched back on in reset. A duration counts as years, or as
 * months taken as parts of a year once the second unit is picked.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.brivitro.overtime.calculator.ad.AdSdkHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Compound interest over years and over months. */
@RunWith(RobolectricTestRunner.class)
public class FLCalculatorActivityTest {
    private ActivityController<FLCalculatorActivity> controller;
    private FLCalculatorActivity activity;

    @Before
    public void open() {
        AdSdkHolder.initSdk(null);
        // A static flag shared with other tests, hence restored in reset.
        AdConfig.adEnabled = false;
        controller = Robolectric.buildActivity(FLCalculatorActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void reset() {
        // Destroyed, it leaves the event bus: the next test's screen gets the ad-closed event.
        controller.destroy();
        AdConfig.adEnabled = true;
    }

    private String calculate(String time, String money, String rate) {
        ((TextView) activity.findViewById(R.id.et_limit)).setText(time);
        ((TextView) activity.findViewById(R.id.et_money)).setText(money);
        ((TextView) activity.findViewById(R.id.et_interest_rate)).setText(rate);
        activity.findViewById(R.id.btn_calculate).performClick();
        // Runs the work the click posted before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Result order: total input, total payment, total earnings, total rate.
        return text(R.id.tv_total_input) + "|" + text(R.id.tv_total_payment) + "|"
                + text(R.id.tv_total_earnings) + "|" + text(R.id.tv_total_rate);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The rate is a percent; the last field is earnings over input as a percent with two decimals,
     * 1250 / 1000 giving 125.00.
     */
    @Test
    public void compoundsOverYears() {
        // 1000 × 1.5² = 2250
        assertEquals("1000|2250|1250|125.00", calculate("2", "1000", "50"));
    }

    @Test
    public void compoundsOverMonthsAsPartsOfAYear() {
        activity.findViewById(R.id.tv_unit).performClick();
        // Picks position 1 of the unit wheel, which the next line shows as months.
        IncomeTaxCalculatorActivityTest.pick(1);
        assertEquals("月", text(R.id.tv_unit_1));
        // 18 months are 1.5 years: 1000 × 4^1.5 = 8000
        assertEquals("1000|8000|7000|700.00", calculate("18", "1000", "300"));
    }

    @Test
    public void anEmptyDurationAsksForIt() {
        calculate("", "1000", "5");
        assertEquals("请输入定投总时间", IncomeTaxCalculatorActivityTest.toast());
        // The empty duration stops the calculation, so the payment text keeps its initial 0.00.
        assertEquals("0.00", text(R.id.tv_total_payment));
    }
}
