/*
 * Drives the three loan forms of MortgageCalculatorActivity: pager page 0 is the commercial loan,
 * page 1 the provident-fund loan and page 2 the combined loan. Typing fires each form's text
 * watchers, clicking idles the main looper, and picker dialogs are set and confirmed through pick.
 * A calculation starts LoanDetailsActivity with CalculateModel extras. The started helper checks
 * those extras and keeps the intent, so details can open that screen and wait for its two schedule
 * pages: equal installments on page 0 and equal principal on page 1.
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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.ad.AdSdkHolder;
import com.brivitro.overtime.calculator.adapter.TabPagerAdapter;
import com.brivitro.overtime.calculator.entity.CalculateModel;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The three loan forms of the mortgage screen and the schedule pages they open. */
@RunWith(RobolectricTestRunner.class)
public class MortgageCalculatorTest {
    private MortgageCalculatorActivity activity;

    @Before
    public void open() {
        // The ad SDK is up as after the launch screen; an ad shown just now makes the gate let the
        // calculation through at once.
        AdSdkHolder.initSdk(null);
        AdBaseActivity.lastAdShowTime = System.currentTimeMillis();
        activity = Robolectric.buildActivity(MortgageCalculatorActivity.class).setup().get();
        idle();
    }

    @After
    public void reset() {
        // lastAdShowTime is static, so the fresh time set in open is cleared before the next test.
        AdBaseActivity.lastAdShowTime = 0L;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int position) {
        QMUIViewPager pager = activity.findViewById(R.id.pager);
        // The fragment that getItem returns must be the one the pager shows, since its view is
        // where the fields are read.
        return ((TabPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setText alone is enough here, because the forms recompute derived fields such as the loan
     * amount as the text changes.
     */
    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs what the click posted, such as a picker dialog or the start of the next
        // screen.
        idle();
    }

    /** The latest picker dialog's body wheel(s), confirmed after {@code turn} sets them. */
    private static void pick(java.util.function.Consumer<View> turn) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog root sits under android.R.id.content. Its child 1 is the wheel body passed to
        // turn, and child 1 of its child 0 header is the confirm button clicked next.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        turn.accept(root.getChildAt(1));
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        idle();
    }

    private static void pickOption(int position) {
        pick(body -> ((NumberPicker) body).setValue(position));
    }

    private CalculateModel started(String key, Intent[] holder) {
        // Reading the intent consumes it, so it is kept in holder for details to reuse.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        holder[0] = intent;
        assertEquals(LoanDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra(key);
    }

    /** Opens the details screen and waits for both pages; returns page 0 and page 1. */
    private static View[] details(Intent intent) throws InterruptedException {
        LoanDetailsActivity details = Robolectric.buildActivity(LoanDetailsActivity.class, intent).setup().get();
        QMUIViewPager pager = details.findViewById(R.id.pager);
        TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
        View[] pages = {adapter.getItem(0).getView(), adapter.getItem(1).getView()};
        // Each page fills tv_periods once its schedule is ready. The loop polls up to 100 times at
        // 50 ms for both pages, and on timeout the asserts fail on empty text.
        for (int i = 0; i < 100 && (text(pages[0], R.id.tv_periods).isEmpty() || text(pages[1], R.id.tv_periods).isEmpty()); i++) {
            Thread.sleep(50);
            idle();
        }
        return pages;
    }

    private static void assertModel(CalculateModel model, long total, int periods, String rate, String first) {
        assertEquals(total, model.calculateTotal);
        assertEquals(periods, model.periods);
        assertEquals(rate, model.interestRate);
        assertEquals(first, model.firstRepaymentTime);
    }

    private static void assertPage(View page, String total, String interest, String periods, String monthly) {
        assertEquals(total, text(page, R.id.tv_total_payment));
        assertEquals(interest, text(page, R.id.tv_total_interest));
        assertEquals(periods, text(page, R.id.tv_periods));
        assertEquals(monthly, text(page, R.id.tv_monthly));
    }

    /** utilcode's toasts carry their text in a custom view. */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String thisMonth() {
        // The first repayment month defaults to the current month, formatted as yyyy-MM.
        return TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM");
    }

    @Test
    public void commercialLoanOpensBothSchedules() throws Exception {
        View form = page(0);
        type(form, R.id.et_total, "100");
        // The first ratio, 20%, is the down payment: 100 − 20 = 80 (ten thousand yuan).
        assertEquals("80", text(form, R.id.tv_calculate_total));
        click(form, R.id.btn_calculate);
        Intent[] intent = new Intent[1];
        // The defaults are 240 periods at 4.9%, and the 80 (ten thousand yuan) is carried as
        // 800000.
        assertModel(started("MODEL1", intent), 800000, 240, "4.9", thisMonth());
        View[] pages = details(intent[0]);
        // Equal installments of 5235.55 a month over 240 months give about 1256532, and the
        // interest is that total minus the 800000 principal.
        assertPage(pages[0], "1256532.57", "456532.57", "240", "5235.55");
        // Equal principal: interest 800000 × 0.049 / 12 × 241 / 2; month 1 3333.33 + 3266.67.
        assertPage(pages[1], "1193633.33", "393633.33", "240", "6600.00");
    }

    @Test
    public void providentFundLoanTakesThePickedRatioAndTerm() throws Exception {
        View form = page(1);
        type(form, R.id.etTotal, "100");
        click(form, R.id.tvDownPaymentRatio);
        // Option 2 of the ratio picker is 30%, so 100 − 30 = 70 is borrowed.
        pickOption(2);
        assertEquals("30%", text(form, R.id.tvDownPaymentRatio));
        assertEquals("70", text(form, R.id.tvCalculateTotal));
        click(form, R.id.tvMortgageYears);
        pickOption(4);
        assertEquals("5年", text(form, R.id.tvMortgageYears));
        // Picking the term reloads the rate: option 4 gives 2.75.
        assertEquals("2.75", text(form, R.id.etInterestRate));
        click(form, R.id.btnCalculate);
        Intent[] intent = new Intent[1];
        assertModel(started("MODEL1", intent), 700000, 60, "2.75", thisMonth());
        View[] pages = details(intent[0]);
        assertPage(pages[0], "750028.03", "50028.03", "60", "12500.47");
        // Equal principal: 700000 / 60 = 11666.67 a month, plus 700000 × 0.0275 / 12 = 1604.17
        // interest in month 1, gives 13270.83. Interest in all is 1604.17 × 61 / 2 = 48927.08.
        assertPage(pages[1], "748927.08", "48927.08", "60", "13270.83");
    }

    @Test
    public void aLoanAmountInTenThousandsKeepsItsFraction() {
        View form = page(0);
        type(form, R.id.et_total, "57");
        // 57 less 20% is 45.6, and the model must carry 456000 rather than a whole-number 450000.
        assertEquals("45.6", text(form, R.id.tv_calculate_total));
        click(form, R.id.btn_calculate);
        assertModel(started("MODEL1", new Intent[1]), 456000, 240, "4.9", thisMonth());
        form = page(1);
        type(form, R.id.etTotal, "55");
        click(form, R.id.tvDownPaymentRatio);
        pickOption(2);
        // 55 less 30% is 38.5, carried as 385000 at the default 3.25% provident rate.
        assertEquals("38.5", text(form, R.id.tvCalculateTotal));
        click(form, R.id.btnCalculate);
        assertModel(started("MODEL1", new Intent[1]), 385000, 240, "3.25", thisMonth());
    }

    @Test
    public void combinedLoanSumsBothSchedules() throws Exception {
        View form = page(2);
        type(form, R.id.et_sy_total, "50");
        type(form, R.id.et_gjj_total, "30");
        assertEquals("80", text(form, R.id.tv_calculate_total));
        click(form, R.id.ib_calculate);
        Intent[] intent = new Intent[1];
        assertModel(started("MODEL1", intent), 500000, 240, "4.9", thisMonth());
        // The combined form passes its provident part as a second extra, MODEL2, next to the
        // commercial MODEL1.
        assertModel(intent[0].getParcelableExtra("MODEL2"), 300000, 240, "3.25", thisMonth());
        View[] pages = details(intent[0]);
        // 500000 at 4.9%: 785332.86 in all, 3272.22 a month; 300000 at 3.25%: 408380.95, 1701.59.
        assertPage(pages[0], "1193713.81", "393713.81", "240", "4973.81");
    }

    @Test
    public void emptyAmountsArePromptedAndStartNothing() {
        click(page(0), R.id.btn_calculate);
        // The prompts are toasts and are read through their custom view.
        assertEquals("请输入房贷总额", toast());
        click(page(1), R.id.btnCalculate);
        assertEquals("请输入房贷总额", toast());
        type(page(2), R.id.et_sy_total, "50");
        click(page(2), R.id.ib_calculate);
        // On the combined page, a commercial amount alone is refused with the provident-amount
        // prompt.
        assertEquals("请输入公积金贷款总额", toast());
        // None of the three refused clicks started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ratesFollowTheTermAndTheRateTable() {
        View form = page(0);
        // Each pair is a term option and the rate it loads: option 0 gives 4.35, options 1 and 4
        // give 4.75, and option 5 gives 4.9.
        String[][] commercial = {{"0", "4.35"}, {"1", "4.75"}, {"4", "4.75"}, {"5", "4.9"}};
        for (String[] c : commercial) {
            click(form, R.id.tv_mortgage_years);
            pickOption(Integer.parseInt(c[0]));
            assertEquals(c[1], text(form, R.id.et_interest_rate));
        }
        click(form, R.id.tv_interest_rate_way_2);
        // The second rate way switches tables and reloads the rate for the current term, option 5:
        // 4.6.
        assertEquals("4.6", text(form, R.id.et_interest_rate));
        click(form, R.id.tv_mortgage_years);
        pickOption(4);
        // The chosen way stays when the term changes: option 4 now loads 3.7, and the selected
        // states stay as they were set.
        assertEquals("3.7", text(form, R.id.et_interest_rate));
        assertEquals(true, form.findViewById(R.id.tv_interest_rate_way_2).isSelected());
        assertEquals(false, form.findViewById(R.id.tv_interest_rate_way_1).isSelected());

        View combined = page(2);
        click(combined, R.id.tv_mortgage_years);
        pickOption(0);
        // The combined form fills both rates from the term, 4.35 commercial and 2.75 provident for
        // option 0. The second way then gives 3.7 for the commercial rate.
        assertEquals("4.35", text(combined, R.id.et_sy_interest_rate));
        assertEquals("2.75", text(combined, R.id.et_gjj_interest_rate));
        click(combined, R.id.tv_interest_rate_way_2);
        assertEquals("3.7", text(combined, R.id.et_sy_interest_rate));
    }

    @Test
    public void pickedFirstRepaymentMonthIsShownZeroPadded() {
        View form = page(0);
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Next year's month 05 is typed first, so the picker opens at a month ahead of today. The
        // body's child 1 is the month wheel, and value 3 shows as "-03".
        type(form, R.id.tv_first_repayment_time, nextYear + "-05");
        click(form, R.id.tv_first_repayment_time);
        pick(body -> ((NumberPicker) ((ViewGroup) body).getChildAt(1)).setValue(3));
        assertEquals(nextYear + "-03", text(form, R.id.tv_first_repayment_time));
    }
}
