/*
 * Drives the three tabs of the income tax screen through nested pagers. Tab 0's two pages are the
 * monthly and the yearly wage; tabs 1 (annual bonus) and 2 (labour remuneration) each have a page
 * working from the gross amount and one working back from the tax. Helpers reach a page's fragment
 * through both adapters, type the amount, click calculate and idle the looper. Wage results open
 * WageCalculatorResultActivity, which is rebuilt here from the recorded start intent. Static ad
 * fields decide whether calculate first offers an ad, so open sets them and reset restores them.
 */
package com.brivitro.overtime.calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.brivitro.overtime.calculator.ad.AdSdkHolder;
import com.brivitro.overtime.calculator.adapter.TabPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The three tax tabs, from the calculate button to the figures shown. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTaxCalculatorActivityTest {
    private IncomeTaxCalculatorActivity activity;

    @Before
    public void open() {
        AdSdkHolder.initSdk(null);
        // Static, so reset switches ads back on for later tests.
        AdConfig.adEnabled = false;
        // An ad shown just now: the calculate button goes on without one.
        AdBaseActivity.lastAdShowTime = System.currentTimeMillis();
        activity = Robolectric.setupActivity(IncomeTaxCalculatorActivity.class);
        // Idles so the pager fragments have built their views before page calls requireView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() {
        AdConfig.adEnabled = true;
        AdBaseActivity.lastAdShowTime = 0L;
    }

    /**
     * tab picks the outer pager's fragment and side its inner pager's page, both through the
     * adapters' getItem; requireView throws if that fragment has no view.
     */
    static Fragment page(ViewGroup root, int tab, int side) {
        Fragment tax = ((TabPagerAdapter) ((ViewPager) root.findViewById(R.id.pager)).getAdapter()).getItem(tab);
        return ((TabPagerAdapter) ((ViewPager) tax.requireView().findViewById(R.id.pager)).getAdapter()).getItem(side);
    }

    private View page(int tab, int side) {
        return page((ViewGroup) activity.getWindow().getDecorView(), tab, side).requireView();
    }

    /** Types the amount, presses calculate and returns the page's result lines. */
    static String calculate(View page, String amount) {
        ((TextView) page.findViewById(R.id.et_wage)).setText(amount);
        // Idles so work posted by the click has run before the lines are read.
        page.findViewById(R.id.ib_calculate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return lines(page);
    }

    static String lines(View page) {
        TextView tv2 = page.findViewById(R.id.tv_2);
        // Null when the page has no tv_2, so calculate can be called on any page.
        return tv2 == null ? null : tv2.getText() + "|" + ((TextView) page.findViewById(R.id.tv_3)).getText();
    }

    /** The text of the last toast, which ToastUtils shows in a view of its own. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(dialog.getWindow().getDecorView(), NumberPicker.class, null)).setValue(position);
        find(dialog.getWindow().getDecorView(), Button.class, "确定").performClick();
    }

    private static View find(View view, Class<?> type, String text) {
        // A null text matches on type alone; otherwise the view is cast to TextView, so text may
        // only be given with TextView types.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // Does not descend into a NumberPicker, so the picker's internal input is never returned.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private WageCalculatorResultActivity result() {
        // Takes the next started intent off the queue, so each call consumes one launch.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WageCalculatorResultActivity.class, started).setup().get();
    }

    private static String text(WageCalculatorResultActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    @Test
    public void monthlyWageIsWithheldCumulativelyOverTheChosenPeriods() {
        View monthly = page(0, 0);
        monthly.findViewById(R.id.tv_periods).performClick();
        // Position 3 is the fourth item, shown as 4 periods.
        pick(3);
        assertEquals("缴纳期数：4", ((TextView) monthly.findViewById(R.id.tv_periods)).getText().toString());
        ((TextView) monthly.findViewById(R.id.et_insurance)).setText("1000");
        calculate(monthly, "18000");
        // 12000 taxable a month: 36000 by month 3 withholds 1080 at 3%, 48000 by month 4 withholds
        // 4800 - 2520 = 2280, so the fourth month adds 1200.
        WageCalculatorResultActivity result = result();
        assertEquals("￥1200.0", text(result, R.id.tv_tax));
        // Take-home is 18000 less 1000 insurance less the month's 1200 tax.
        assertEquals("15800.0", text(result, R.id.tv_5));
    }

    @Test
    public void yearlyWageTaxesWhatIsLeftAboveSixtyThousand() {
        View yearly = page(0, 1);
        ((TextView) yearly.findViewById(R.id.et_insurance)).setText("24000");
        ((TextView) yearly.findViewById(R.id.et_additional)).setText("12000");
        calculate(yearly, "200000");
        // The year's deductions come off in full: 200000 - 60000 - 24000 - 12000 = 104000 taxable.
        WageCalculatorResultActivity result = result();
        assertEquals("累积应缴纳个税", text(result, R.id.tv_title_1));
        // 104000 taxable falls in the 10% bracket: 10400 - 2520 = 7880.
        assertEquals("￥7880.0", text(result, R.id.tv_tax));
        assertEquals("24000.00", text(result, R.id.tv_3));
        assertEquals("12000.00", text(result, R.id.tv_4));
        // Take-home subtracts insurance and tax but not the additional deduction: 200000 - 24000 -
        // 7880 = 168120.
        assertEquals("168120.0", text(result, R.id.tv_5));
        ((TextView) yearly.findViewById(R.id.et_insurance)).setText("");
        ((TextView) yearly.findViewById(R.id.et_additional)).setText("");
        calculate(yearly, "50000");
        // 50000 is below the 60000 allowance, so no tax; this zero is shown with two decimals,
        // unlike the other tax figures.
        assertEquals("￥0.00", text(result(), R.id.tv_tax));
    }

    @Test
    public void annualBonusBothWays() {
        // tv_monthly_operator selects the bonus tab, marked by its indicator iv_2.
        activity.findViewById(R.id.tv_monthly_operator).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_2).getVisibility());
        View bonusTab = ((TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(1).requireView();
        // tvTitle2 selects the tab's second page, shown by view2 visible and view1 gone.
        bonusTab.findViewById(R.id.tvTitle2).performClick();
        assertEquals(View.VISIBLE, bonusTab.findViewById(R.id.view2).getVisibility());
        assertEquals(View.GONE, bonusTab.findViewById(R.id.view1).getVisibility());
        // 60000 / 12 = 5000 a month, taxed at 10% less 210: 6000 - 210 = 5790; backwards, 90 at 3%
        // gives 3000 with 2910 kept.
        assertEquals("应缴纳个税：5790.0 元|实发年终奖：54210.0元", calculate(page(1, 0), "60000"));
        assertEquals("应发年终奖：3000.00元|实发年终奖：2910.00元", calculate(page(1, 1), "90"));
    }

    @Test
    public void theSecondPageOfATabGoesOnOnceTheAdGateCloses() {
        // An ad is due; with ads off the gate closes at once, and only the asking page goes on.
        AdBaseActivity.lastAdShowTime = 0L;
        // The other page of the same tab, read before and after to show the result only reaches
        // the page that asked.
        TextView otherPage = page(1, 0).findViewById(R.id.tv_2);
        String before = otherPage.getText().toString();
        assertEquals("应发年终奖：3000.00元|实发年终奖：2910.00元", calculate(page(1, 1), "90"));
        assertEquals(before, otherPage.getText().toString());
        // With ads on: the offer closed with × on one page, then the ad watched on the other.
        AdConfig.adEnabled = true;
        calculate(page(1, 0), "60000");
        // Closing the offer with × leaves page 0 uncalculated, as the last check shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        calculate(page(1, 1), "5790");
        // Watching the ad lets page 1 go on and work 5790 back to 60000.
        ShadowDialog.getLatestDialog().findViewById(R.id.showAd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应发年终奖：60000.00元|实发年终奖：54210.00元", lines(page(1, 1)));
        assertEquals(before, otherPage.getText().toString());
    }

    @Test
    public void aRecreatedScreenBuildsItsPagesAnew() {
        // After recreate, calculate still reaches a live page through the adapters.
        activity = Robolectric.buildActivity(IncomeTaxCalculatorActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应发年终奖：3000.00元|实发年终奖：2910.00元", calculate(page(1, 1), "90"));
    }

    @Test
    public void labourRemunerationBothWays() {
        // tv_yearly selects the labour tab, marked by iv_3 while iv_1 is hidden.
        activity.findViewById(R.id.tv_yearly).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_1).getVisibility());
        // 30000 less 20% is 24000, taxed at 30% less 2000: 7200 - 2000 = 5200.
        assertEquals("应缴纳个税：5200.00元|税后劳务报酬：24800.00元", calculate(page(2, 0), "30000"));
        assertEquals("税前劳务报酬：30000.00元|税后劳务报酬：24800.00元", calculate(page(2, 1), "5200"));
    }

    @Test
    public void anEmptyWageAsksForItAndOpensNothing() {
        calculate(page(0, 0), "");
        assertEquals("请输入应发工资", toast());
        // Nothing was started, so the empty wage stops before the result screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private String monthlyTax(String wage, int period) {
        // Opens the result screen directly with zero insurance and zero additional deduction,
        // skipping the input page.
        WageCalculatorResultActivity.Companion.startActivity(activity, wage, "0.00", "0.00", period);
        return text(result(), R.id.tv_tax);
    }

    /** The edges of the brackets that the comments name, each way. */
    @Test
    public void bracketEdges() {
        // 12000 taxable a month: 36000 after three months is still 3%.
        assertEquals("￥360.0", monthlyTax("17000", 3));
        // 13000 a month crosses 144000 in the twelfth month: 14280 - 11780.
        assertEquals("￥2500.0", monthlyTax("18000", 12));
        // Under the threshold nothing is withheld in any month.
        assertEquals("￥0.0", monthlyTax("4000", 3));
        View bonus = page(1, 0);
        // 3000 a month is the last of 3%; 3001 a month is taxed at 10% less 210.
        assertEquals("应缴纳个税：1080.0 元|实发年终奖：34920.0元", calculate(bonus, "36000"));
        // 3601.2 - 210 = 3391.2, so 12 more yuan of bonus costs 2311.2 more tax at this edge.
        assertEquals("应缴纳个税：3391.2 元|实发年终奖：32620.8元", calculate(bonus, "36012"));
        // Backwards, 1080 at 3% gives 36000 again.
        assertEquals("应发年终奖：36000.00元|实发年终奖：34920.00元", calculate(page(1, 1), "1080"));
        // No bonus is taxed 2000: above 1080 at 3% and below 3390 at 10%, so both lines show 0.
        assertEquals("应发年终奖：0.00元|实发年终奖：0.00元", calculate(page(1, 1), "2000"));
        View labour = page(2, 0);
        // Up to 4000 a flat 800 is deducted, above it 20%: 800 gives 0, 4000 gives 3200 × 20% =
        // 640, 25000 gives 20000 × 20% = 4000.
        assertEquals("应缴纳个税：0.00元|税后劳务报酬：800.00元", calculate(labour, "800"));
        assertEquals("应缴纳个税：640.00元|税后劳务报酬：3360.00元", calculate(labour, "4000"));
        assertEquals("应缴纳个税：4000.00元|税后劳务报酬：21000.00元", calculate(labour, "25000"));
        // 62500 and 125000 leave 50000 and 100000 taxable, at 30% less 2000 and at 40% less 7000.
        assertEquals("应缴纳个税：13000.00元|税后劳务报酬：49500.00元", calculate(labour, "62500"));
        assertEquals("应缴纳个税：33000.00元|税后劳务报酬：92000.00元", calculate(labour, "125000"));
        View labourBack = page(2, 1);
        // The reverse page inverts each piece: 440 is 2200 × 20%, so 3000 before tax; 1600 gives
        // 10000; 33000 gives 125000.
        assertEquals("税前劳务报酬：3000.00元|税后劳务报酬：2560.00元", calculate(labourBack, "440"));
        assertEquals("税前劳务报酬：10000.00元|税后劳务报酬：8400.00元", calculate(labourBack, "1600"));
        assertEquals("税前劳务报酬：125000.00元|税后劳务报酬：92000.00元", calculate(labourBack, "33000"));
    }
}
