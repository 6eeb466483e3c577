/*
 * Drives OvertimeFragment in a bare host and follows each flow out to the screens it starts,
 * SettingWageActivity and RecordActivity, and back again. open builds the started screen from the
 * very intent the tab sent and screen remembers it. Once that screen has finished itself, close
 * tears it down, and the tab's three totals and its list rows are then checked. When a test needs
 * a starting state, records and wages are written straight through LitePal, and they are read back
 * the same way to check what the screens stored. Ads are switched off before each test and on
 * again after, since those flags are static.
 */
package com.brivitro.overtime.calculator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.RecordActivity;
import com.brivitro.overtime.calculator.activity.SettingWageActivity;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.brivitro.overtime.calculator.ad.AdSdkHolder;
import com.brivitro.overtime.calculator.entity.BasisWageModel;
import com.brivitro.overtime.calculator.entity.OvertimeModel;
import com.brivitro.overtime.calculator.view.MonthTitleView;
import com.github.gzuliyujiang.wheelpicker.OptionPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OvertimeFragmentTest {
    /**
     * today is fixed when the test instance is built; it is the date every record added through
     * the tab is expected to carry.
     */
    private final String today = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
    private FragmentActivity host;
    private OvertimeFragment tab;
    /**
     * Set by open and used by shown and close, so it always refers to the last screen opened.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void adsOff() {
        // The launch screen starts the ad SDK before the tabs open.
        AdSdkHolder.initSdk(null);
        AdConfig.adEnabled = false;
        AdBaseActivity.pendingAdActivityName = null;
    }

    @After
    public void adsOn() {
        // adEnabled is static, so it is restored for tests that run later in the same process.
        AdConfig.adEnabled = true;
    }

    /** The text of the latest toast; utilcode's toasts carry it in their own view. */
    private static String toast() {
        // Idles first because toasts are queued on the main looper. Returns null when no toast has
        // been shown.
        idle();
        Toast latest = ShadowToast.getLatestToast();
        return latest == null ? null : text(latest.getView(), android.R.id.message);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores the rates the settings screen derives from a monthly 8700: 50 per hour, then 75, 100
     * and 150, which the rows show as 1.5, 2.0 and 3.0 times 50.
     */
    private void saveWage() {
        BasisWageModel wage = new BasisWageModel();
        wage.setMonthWage("8700");
        wage.setHoursWage("50");
        wage.setOvertimeWage1("75");
        wage.setOvertimeWage2("100");
        wage.setOvertimeWage3("150");
        wage.save();
    }

    /** Stores a day's record; a null hour leaves that part out. */
    private static void record(String date, String oHour, int oWagePos, String lHour, int lWagePos) {
        OvertimeModel model = new OvertimeModel();
        model.date = date;
        // yearMonth is the first seven characters of the date, its yyyy-MM part.
        model.yearMonth = date.substring(0, 7);
        if (oHour != null) {
            model.oHour = oHour;
            model.oHourPos = model.oTypePos = 1;
            model.oWagePos = oWagePos;
            // These custom rates of 40 and 30 count only when the wage position selects the custom
            // entry: position 3 for overtime and position 5 for leave, as
            // eachPayPositionUsesItsRateInTheTotalAndTheRow shows.
            model.oWage = "40";
            model.oType = "周末加班";
        }
        if (lHour != null) {
            model.lHour = lHour;
            model.lHourPos = 1;
            model.lWagePos = lWagePos;
            model.lWage = "30";
        }
        model.save();
    }

    private void hostTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new OvertimeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The idle lets the tab load its totals and list before any check.
        idle();
    }

    private void assertTotals(String month, String overtime, String leave) {
        assertEquals(month, text(tab.getView(), ViewIds.tvMonthPayId));
        assertEquals(overtime, text(tab.getView(), ViewIds.tvOvertimePayId));
        assertEquals(leave, text(tab.getView(), ViewIds.tvLeaveId));
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) tab.findCachedView(ViewIds.recyclerViewId);
        // The list is given a fixed 1080 by 5000 pixel size and laid out by hand so its children
        // exist. getChildAt then returns null past the last row, which the tests use to check for
        // an empty list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Text of a view on the screen last opened. */
    private String shown(int id) {
        return text(screen.get().getWindow().getDecorView(), id);
    }

    /** Starts the screen that the button opens. */
    private <T extends Activity> T open(View button, Class<T> type) {
        button.performClick();
        // The tab starts screens through the host, so the host's shadow holds the intent. Building
        // the screen from that intent carries over its extras, such as which record to edit.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(type, started).setup();
        idle();
        return type.cast(screen.get());
    }

    private RecordActivity openRecord(View button) {
        return open(button, RecordActivity.class);
    }

    /** Ends the screen that has finished itself, as the system would. */
    private void close() {
        // Only a screen that called finish may be closed. Robolectric does not run the rest of the
        // lifecycle on finish, so pause, stop and destroy are driven here, and the looper is idled
        // so the tab sees the outcome.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        idle();
    }

    private static void click(View root, String word) {
        // Walks the whole tree depth first and clicks every TextView whose text equals word, not
        // only the first one.
        if (root instanceof TextView && word.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), word);
            }
        }
    }

    /** Opens the wheel behind a row title and confirms the item at position. */
    private static void pick(RecordActivity record, int titleId, int position) {
        record.findViewById(titleId).performClick();
        OptionPicker picker = (OptionPicker) ShadowDialog.getLatestDialog();
        // Moves the wheel's selection before confirm is pressed. In these tests, hour position 1
        // is 1 hour, 3 is 2 hours and 7 is 4 hours.
        picker.setDefaultPosition(position);
        click(picker.getWindow().getDecorView(), "确定");
        idle();
    }

    private void save(RecordActivity record) {
        // Saving and deleting both end the screen, so close also checks that it finished.
        record.findViewById(R.id.iv_save).performClick();
        idle();
        close();
    }

    private void delete(RecordActivity record) {
        record.findViewById(R.id.tv_delete).performClick();
        idle();
        close();
    }

    @Test
    public void wageSettingsDeriveTheRatesAndRefreshTheTab() {
        hostTab();
        // With no wage saved, every total starts at zero.
        assertTotals("0.00", "0.00", "0.00");
        SettingWageActivity settings = open(tab.findCachedView(ViewIds.tvSettingWageId), SettingWageActivity.class);
        ((EditText) settings.findViewById(R.id.et_month_wage)).setText("8700");
        // Typing the monthly wage fills the four derived fields at once: 8700 gives 50 per hour,
        // then 1.5, 2 and 3 times that.
        String[] derived = {"50", "75", "100", "150"};
        int[] fields = {R.id.et_hour_wage, R.id.et_overtime_wage_1, R.id.et_overtime_wage_2, R.id.et_overtime_wage_3};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(derived[i], shown(fields[i]));
        }
        settings.findViewById(R.id.btn_save).performClick();
        // The toast is read after close, since a successful save finishes the screen.
        close();
        assertEquals("保存成功", toast());
        BasisWageModel saved = LitePal.findLast(BasisWageModel.class);
        assertEquals("8700", saved.getMonthWage());
        assertEquals("50", saved.getHoursWage());
        assertEquals("150", saved.getOvertimeWage3());
        // Once the settings screen ends, the month total equals the monthly wage, with nothing
        // added or taken off.
        assertTotals("8700.00", "0.00", "0.00");

        settings = open(tab.findCachedView(ViewIds.tvSettingWageId), SettingWageActivity.class);
        // Reopening shows the stored rates again rather than empty fields.
        assertEquals("75", shown(R.id.et_overtime_wage_1));
    }

    @Test
    public void anEmptyWageFieldIsNamedAndNothingSaved() {
        hostTab();
        SettingWageActivity settings = open(tab.findCachedView(ViewIds.tvSettingWageId), SettingWageActivity.class);
        ((EditText) settings.findViewById(R.id.et_month_wage)).setText("8700");
        ((EditText) settings.findViewById(R.id.et_overtime_wage_2)).setText("");
        // The field is cleared after the monthly wage has filled it. The refusal names the missing
        // rate, keeps the screen open and writes no BasisWageModel.
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入周末时薪", toast());
        assertFalse(settings.isFinishing());
        assertNull(LitePal.findLast(BasisWageModel.class));
    }

    @Test
    public void addingOvertimeAndLeaveKeepsOneRowForTheDayAndTotalsTheMonth() {
        saveWage();
        hostTab();
        assertTotals("8700.00", "0.00", "0.00");

        RecordActivity record = openRecord(tab.findCachedView(ViewIds.ivAddOvertimeId));
        // Hour position 3, pay position 1 and type position 1 give 2 hours at 2.0 times, or 100
        // per hour. That is 200 of overtime and 8700 + 200 = 8900 for the month.
        pick(record, R.id.tv_hour_title, 3);
        pick(record, R.id.tv_pay_title, 1);
        pick(record, R.id.tv_type_title, 1);
        // A new record has nothing to delete, so the delete button stays hidden.
        assertEquals(View.GONE, record.findViewById(R.id.tv_delete).getVisibility());
        save(record);
        assertEquals("保存成功", toast());
        assertTotals("8900.00", "200.00", "0.00");

        record = openRecord(tab.findCachedView(ViewIds.ivAddLeaveId));
        assertEquals(View.GONE, record.findViewById(R.id.tv_type_title).getVisibility());
        // One hour at 1.0 times, or 50 per hour, is taken off: 8900 - 50 = 8850.
        pick(record, R.id.tv_hour_title, 1);
        pick(record, R.id.tv_pay_title, 1);
        save(record);
        assertTotals("8850.00", "200.00", "50.00");

        // Overtime and leave for the same day share one OvertimeModel row, which keeps the
        // overtime type set before the leave was added.
        List<OvertimeModel> rows = LitePal.where("date = ?", today).find(OvertimeModel.class);
        assertEquals("周末加班", rows.get(rows.size() - 1).oType);
        assertEquals(1, rows.size());
        View row = row(0);
        // The row title starts with the MM-dd part of today's date.
        assertEquals(today.substring(5) + "加班", text(row, R.id.tv_1));
        assertEquals("+200", text(row, R.id.tv_wage_1));
        assertEquals("2.0倍(100元/小时) 　2小时", text(row, R.id.tv_content_1));
        assertEquals("-50", text(row, R.id.tv_wage_2));
        assertEquals("1.0倍(50元/小时) 　1小时", text(row, R.id.tv_content_2));
    }

    @Test
    public void editingARowRewritesIt() {
        saveWage();
        record(today, "2小时", 0, null, 0);
        hostTab();
        // The stored 2 hours at pay position 0, which is 1.5 times or 75 per hour, give 150 and a
        // month of 8850.
        assertTotals("8850.00", "150.00", "0.00");

        // Tapping the overtime half of a row opens it for editing with its stored values filled
        // in.
        RecordActivity record = openRecord(row(0).findViewById(R.id.cl_layout_1));
        assertEquals("2小时", shown(R.id.tv_hour));
        assertEquals("1.50倍(75元/小时)", shown(R.id.tv_pay));
        // Hour position 7 is 4 hours, so the overtime becomes 4 × 75 = 300 and the month 8700 +
        // 300 = 9000.
        pick(record, R.id.tv_hour_title, 7);
        save(record);

        assertEquals("4小时", LitePal.findLast(OvertimeModel.class).oHour);
        assertTotals("9000.00", "300.00", "0.00");
    }

    @Test
    public void movingAnEntryToAnotherDayTakesItOffTheOldDay() {
        saveWage();
        record(today, "2小时", 0, "1小时", 1);
        hostTab();
        // The other day is the 1st of this month, or the 2nd when today is the 1st. It therefore
        // differs from today but stays in the month shown.
        String otherDay = today.substring(0, 8) + (today.endsWith("-01") ? "02" : "01");
        RecordActivity record = openRecord(row(0).findViewById(R.id.cl_layout_1));
        ((TextView) record.findViewById(R.id.tv_date)).setText(otherDay);
        save(record);
        assertEquals("保存成功", toast());

        // The old day's row keeps its leave while its overtime hour position becomes -2. The
        // overtime itself lands in a row for the other day.
        OvertimeModel old = LitePal.where("date = ?", today).find(OvertimeModel.class).get(0);
        assertEquals(-2, old.oHourPos);
        assertEquals("1小时", old.lHour);
        assertEquals("2小时", LitePal.where("date = ?", otherDay).find(OvertimeModel.class).get(0).oHour);
        // Both days fall in the same month, so the totals still count 150 of overtime and 50 off:
        // 8700 + 150 - 50 = 8800.
        assertTotals("8800.00", "150.00", "50.00");
    }

    @Test
    public void deletingEachHalfAndThenTheRow() {
        saveWage();
        record(today, "2小时", 0, "1小时", 1);
        hostTab();

        RecordActivity record = openRecord(row(0).findViewById(R.id.cl_layout_1));
        // Deleting from the overtime half removes only the overtime: 8700 - 50 = 8650, and that
        // side of the row shows the empty text.
        delete(record);
        assertEquals("删除成功", toast());
        assertTotals("8650.00", "0.00", "50.00");
        assertEquals("暂无", text(row(0), R.id.tv_content_1));

        record = openRecord(row(0).findViewById(R.id.cl_layout_1));
        // The emptied half opens like a new entry, with no delete button. It is finished without
        // saving, so nothing changes.
        assertEquals(View.GONE, record.findViewById(R.id.tv_delete).getVisibility());
        record.finish();
        close();
        // The leave half is opened through cl_layout_2. Deleting it leaves no record at all, so
        // the row itself disappears and the month returns to the bare wage.
        record = openRecord(row(0).findViewById(R.id.cl_layout_2));
        delete(record);
        assertNull(LitePal.findLast(OvertimeModel.class));
        assertTotals("8700.00", "0.00", "0.00");
        assertNull(row(0));
    }

    @Test
    public void arrowsMoveByMonth() {
        saveWage();
        Calendar calendar = Calendar.getInstance();
        // Moving to day 1 before stepping back a month keeps the result inside the previous month,
        // whatever today's day is.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        String lastMonth = TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy-MM");
        // One hour at pay position 2, which is 3.0 times or 150 per hour, on the 15th of last
        // month.
        record(lastMonth + "-15", "1小时", 2, null, 0);
        hostTab();
        MonthTitleView title = (MonthTitleView) tab.findCachedView(ViewIds.titleViewId);
        assertEquals(today.substring(0, 7), title.getTime());
        assertNull(row(0));

        title.getIvArrowLeft().performClick();
        assertEquals(lastMonth, title.getTime());
        // Last month counts that hour: 8700 + 150 = 8850.
        assertTotals("8850.00", "150.00", "0.00");
        assertEquals("+150", text(row(0), R.id.tv_wage_1));

        title.getIvArrowRight().performClick();
        assertEquals(today.substring(0, 7), title.getTime());
        // Back in this month, with no records, only the bare wage remains.
        assertTotals("8700.00", "0.00", "0.00");
    }

    @Test
    public void addingWithoutAWageIsRefused() {
        hostTab();
        // Without a stored BasisWageModel, the add button only shows a toast and starts no screen.
        tab.findCachedView(ViewIds.ivAddOvertimeId).performClick();
        assertEquals("请先设置薪资", toast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void eachPayPositionUsesItsRateInTheTotalAndTheRow() {
        saveWage();
        String month = today.substring(0, 8);
        // Overtime pay positions 0..3, leave 0..5, one hour each; the newest row is on top.
        String[][] expected = {
                {"+75", "1.5倍(75元/小时) 　1小时", "-0", "不扣款 　1小时"},
                {"+100", "2.0倍(100元/小时) 　1小时", "-50", "1.0倍(50元/小时) 　1小时"},
                {"+150", "3.0倍(150元/小时) 　1小时", "-75", "1.5倍(75元/小时) 　1小时"},
                {"+40", "加班工资(40元/小时) 　1小时", "-100", "2.0倍(100元/小时) 　1小时"},
                {"", "暂无", "-150", "3.0倍(150元/小时) 　1小时"},
                {"", "暂无", "-30", "请假扣款(30元/小时) 　1小时"},
        };
        for (int i = 0; i < expected.length; i++) {
            // Days 01 to 06 each get a record. Only i below 4 gets overtime, so days 05 and 06
            // hold leave alone.
            record(month + "0" + (i + 1), i < 4 ? "1小时" : null, i, "1小时", i);
        }
        hostTab();
        // Overtime is 75 + 100 + 150 + 40 = 365, where position 3 uses the stored 40. Leave is 0 +
        // 50 + 75 + 100 + 150 + 30 = 405, where position 0 takes nothing off and position 5 uses
        // 30. The month is 8700 + 365 - 405 = 8660.
        assertTotals("8660.00", "365.00", "405.00");
        for (int i = 0; i < expected.length; i++) {
            // The newest record is on top, so the day-01 record is the last child, hence the
            // reversed index.
            View row = row(expected.length - 1 - i);
            assertEquals(expected[i][0], text(row, R.id.tv_wage_1));
            assertEquals(expected[i][1], text(row, R.id.tv_content_1));
            assertEquals(expected[i][2], text(row, R.id.tv_wage_2));
            assertEquals(expected[i][3], text(row, R.id.tv_content_2));
        }
    }

    @Test
    public void customAmountIsTypedInTheDialog() {
        saveWage();
        hostTab();
        RecordActivity record = openRecord(tab.findCachedView(ViewIds.ivAddLeaveId));
        pick(record, R.id.tv_hour_title, 3);
        // Leave pay position 5 opens a dialog for a custom hourly amount instead of taking a rate
        // from the list.
        pick(record, R.id.tv_pay_title, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("自定义请假小时扣款", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Confirming with the field still empty is refused with a toast, and the dialog stays
        // usable for the next try.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入金额", toast());
        ((EditText) dialog.findViewById(R.id.et_wage)).setText("30");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("30元/小时", shown(R.id.tv_pay));
        save(record);

        OvertimeModel saved = LitePal.findLast(OvertimeModel.class);
        assertEquals("30", saved.lWage);
        assertEquals(5, saved.lWagePos);
        // Two hours at the typed 30 per hour take 60 off: 8700 - 60 = 8640.
        assertTotals("8640.00", "0.00", "60.00");
    }
}
