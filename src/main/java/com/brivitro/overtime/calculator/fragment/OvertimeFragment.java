/*
 * Shows one month of overtime and leave records with pay totals, and lets the user step between
 * months and open the record-entry and wage-setting screens. The month title's "yyyy-MM" text is
 * the shared key: updateSummary reads it back, loads matching OvertimeModel rows from LitePal,
 * totals overtime pay and leave deductions from the latest BasisWageModel rates, writes three
 * totals and hands the rows to the list adapter. onFirstShow must build the adapter and listeners
 * before initCalendar sets the title and runs the first summary. The month arrows and a
 * main-thread RefreshWageEvent both rerun updateSummary; the event first reloads the wage
 * settings.
 */
package com.brivitro.overtime.calculator.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.RecordActivity;
import com.brivitro.overtime.calculator.activity.SettingWageActivity;
import com.brivitro.overtime.calculator.ad.AdBaseFragment;
import com.brivitro.overtime.calculator.entity.BasisWageModel;
import com.brivitro.overtime.calculator.entity.OvertimeModel;
import com.brivitro.overtime.calculator.entity.RefreshWageEvent;
import com.brivitro.overtime.calculator.util.BigDecimalUtil;
import com.brivitro.overtime.calculator.view.MonthTitleView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.text.StringsKt;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;
import org.litepal.LitePal;

public final class OvertimeFragment extends AdBaseFragment {
    /**
     * Holds the month being shown; the arrow handlers reset its day to 1 whenever the month
     * changes.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Mirror calendar's YEAR and zero-based MONTH, and are the base that the arrow handlers add or
     * subtract one from.
     */
    private int year, month;
    /**
     * Last saved wage settings, or null before any exist; every rate read below falls back to "0"
     * when this is null.
     */
    private BasisWageModel basisWage;
    private BaseQuickAdapter<OvertimeModel, BaseViewHolder> listAdapter;
    /**
     * Maps boxed view ids to looked-up views for findCachedView; emptied in onDestroyView.
     */
    private HashMap viewCache;

    /**
     * Returns rows whose yearMonth column equals the given text, newest id first, or an empty list
     * when the month has none.
     */
    private List<OvertimeModel> loadRecords(String yearMonth) {
        return LitePal.where("yearMonth = ?", yearMonth).order("id desc").find(OvertimeModel.class);
    }

    private void setupRecyclerView() {
        // Each row binds one record's overtime part to the views ending in 1 and its leave part to
        // the views ending in 2, reading rates from basisWage at bind time.
        listAdapter = new BaseQuickAdapter<OvertimeModel, BaseViewHolder>(R.layout.item_record_overtime) {
            @Override
            protected void convert(final BaseViewHolder holder, final OvertimeModel item) {
                // subSequence(5, 10) takes characters 5 to 9, the MM-dd part when the date is
                // shaped yyyy-MM-dd; a date shorter than 10 characters throws an index exception.
                holder.setText(R.id.tv_1, item.date.subSequence(5, 10) + "加班");
                holder.setText(R.id.tv_2, item.date.subSequence(5, 10) + "请假");
                // An oHourPos of -1 or lower means no overtime was entered, so the empty-amount
                // and none-yet texts are shown instead. Otherwise oWagePos picks the rate: 1 uses
                // overtime wage 2 (labelled 2.0x), 2 uses wage 3 (3.0x), 3 uses the record's own
                // oWage, and any other value uses wage 1 (1.5x).
                if (item.oHourPos > -1) {
                    String wage;
                    int wagePos = item.oWagePos;
                    if (wagePos != 1) {
                        if (wagePos != 2) {
                            if (wagePos != 3) {
                                String hour = item.oHour;
                                // Stored hours carry a 小时 suffix that is stripped so the
                                // multiplier gets a plain number; "2.5小时" at a rate of "30"
                                // becomes "2.5" times "30", a product of 75.
                                String h = StringsKt.replace(hour, "小时", "", false);
                                BasisWageModel basisWageModel = basisWage;
                                String rate = basisWageModel != null ? basisWageModel.getOvertimeWage1() : null;
                                // A missing settings object or rate multiplies by "0", so the
                                // amount is zero rather than a null argument reaching
                                // BigDecimalUtil.
                                wage = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                                StringBuilder builder = new StringBuilder();
                                builder.append("1.5倍(");
                                BasisWageModel basisWageModel2 = basisWage;
                                String rate2 = basisWageModel2 != null ? basisWageModel2.getOvertimeWage1() : null;
                                builder.append(rate2 != null ? rate2 : "0").append("元/小时)");
                                String content = builder.toString();
                                holder.setText(R.id.tv_wage_1, "+" + wage);
                                // The full-width space separates the rate label from the raw hours
                                // text, which keeps its suffix here.
                                holder.setText(R.id.tv_content_1, content + " 　" + item.oHour);
                            } else {
                                String hour = item.oHour;
                                String h = StringsKt.replace(hour, "小时", "", false);
                                // Custom rate: the record's own oWage string is multiplied
                                // directly, with no "0" fallback.
                                wage = BigDecimalUtil.mul(h, item.oWage);
                                StringBuilder builder = new StringBuilder();
                                builder.append("加班工资(");
                                builder.append(item.oWage)
                                        .append("元/小时)");
                                String content = builder.toString();
                                holder.setText(R.id.tv_wage_1, "+" + wage);
                                holder.setText(R.id.tv_content_1, content + " 　" + item.oHour);
                            }
                        } else {
                            String hour = item.oHour;
                            String h = StringsKt.replace(hour, "小时", "", false);
                            BasisWageModel basisWageModel = basisWage;
                            String rate = basisWageModel != null ? basisWageModel.getOvertimeWage3() : null;
                            wage = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                            StringBuilder builder = new StringBuilder();
                            builder.append("3.0倍(");
                            BasisWageModel basisWageModel2 = basisWage;
                            String rate2 = basisWageModel2 != null ? basisWageModel2.getOvertimeWage3() : null;
                            builder.append(rate2 != null ? rate2 : "0")
                                    .append("元/小时)");
                            String content = builder.toString();
                            holder.setText(R.id.tv_wage_1, "+" + wage);
                            holder.setText(R.id.tv_content_1, content + " 　" + item.oHour);
                        }
                    } else {
                        String hour = item.oHour;
                        String h = StringsKt.replace(hour, "小时", "", false);
                        BasisWageModel basisWageModel = basisWage;
                        String rate = basisWageModel != null ? basisWageModel.getOvertimeWage2() : null;
                        wage = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                        StringBuilder builder = new StringBuilder();
                        builder.append("2.0倍(");
                        BasisWageModel basisWageModel2 = basisWage;
                        String rate2 = basisWageModel2 != null ? basisWageModel2.getOvertimeWage2() : null;
                        builder.append(rate2 != null ? rate2 : "0")
                                .append("元/小时)");
                        String content = builder.toString();
                        holder.setText(R.id.tv_wage_1, "+" + wage);
                        holder.setText(R.id.tv_content_1, content + " 　" + item.oHour);
                    }
                } else {
                    holder.setText(R.id.tv_wage_1, "");
                    holder.setText(R.id.tv_content_1, "暂无");
                }
                // Leave uses its own position mapping: 1 is the plain hourly wage (1.0x), 2 to 4
                // are overtime wages 1 to 3, 5 is the record's own lWage, and any other value is
                // labelled as not deducted.
                if (item.lHourPos > -1) {
                    // Deducted amount; stays "0" when the leave is not deducted
                    String deduction = "0";
                    String wage;
                    int wagePos = item.lWagePos;
                    if (wagePos != 1) {
                        if (wagePos != 2) {
                            if (wagePos != 3) {
                                if (wagePos != 4) {
                                    if (wagePos != 5) {
                                        wage = "不扣款";
                                    } else {
                                        String hour = item.lHour;
                                        String h = StringsKt.replace(hour, "小时", "", false);
                                        // As with the custom overtime rate, lWage is used as
                                        // stored, without a fallback.
                                        deduction = BigDecimalUtil.mul(h, item.lWage);
                                        StringBuilder builder = new StringBuilder();
                                        builder.append("请假扣款(");
                                        builder.append(item.lWage).append("元/小时)");
                                        wage = builder.toString();
                                    }
                                } else {
                                    String hour = item.lHour;
                                    String h = StringsKt.replace(hour, "小时", "", false);
                                    BasisWageModel basisWageModel = basisWage;
                                    String rate = basisWageModel != null ? basisWageModel.getOvertimeWage3() : null;
                                    deduction = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("3.0倍(");
                                    BasisWageModel basisWageModel2 = basisWage;
                                    String rate2 = basisWageModel2 != null ? basisWageModel2.getOvertimeWage3() : null;
                                    builder.append(rate2 != null ? rate2 : "0")
                                            .append("元/小时)");
                                    wage = builder.toString();
                                }
                            } else {
                                String hour = item.lHour;
                                String h = StringsKt.replace(hour, "小时", "", false);
                                BasisWageModel basisWageModel = basisWage;
                                String rate = basisWageModel != null ? basisWageModel.getOvertimeWage2() : null;
                                deduction = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                                StringBuilder builder = new StringBuilder();
                                builder.append("2.0倍(");
                                BasisWageModel basisWageModel2 = basisWage;
                                String rate2 = basisWageModel2 != null ? basisWageModel2.getOvertimeWage2() : null;
                                builder.append(rate2 != null ? rate2 : "0")
                                        .append("元/小时)");
                                wage = builder.toString();
                            }
                        } else {
                            String hour = item.lHour;
                            String h = StringsKt.replace(hour, "小时", "", false);
                            BasisWageModel basisWageModel = basisWage;
                            String rate = basisWageModel != null ? basisWageModel.getOvertimeWage1() : null;
                            deduction = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                            StringBuilder builder = new StringBuilder();
                            builder.append("1.5倍(");
                            BasisWageModel basisWageModel2 = basisWage;
                            String rate2 = basisWageModel2 != null ? basisWageModel2.getOvertimeWage1() : null;
                            builder.append(rate2 != null ? rate2 : "0")
                                    .append("元/小时)");
                            wage = builder.toString();
                        }
                    } else {
                        String hour = item.lHour;
                        String h = StringsKt.replace(hour, "小时", "", false);
                        BasisWageModel basisWageModel = basisWage;
                        // Position 1 deducts at getHoursWage, the only branch that uses the plain
                        // hourly wage.
                        String rate = basisWageModel != null ? basisWageModel.getHoursWage() : null;
                        deduction = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                        StringBuilder builder = new StringBuilder();
                        builder.append("1.0倍(");
                        BasisWageModel basisWageModel2 = basisWage;
                        String rate2 = basisWageModel2 != null ? basisWageModel2.getHoursWage() : null;
                        builder.append(rate2 != null ? rate2 : "0")
                                .append("元/小时)");
                        wage = builder.toString();
                    }
                    // The deduction always gets a minus sign, so an undeducted leave shows -0.
                    holder.setText(R.id.tv_wage_2, "-" + deduction);
                    holder.setText(R.id.tv_content_2, wage + " 　" + item.lHour);
                } else {
                    holder.setText(R.id.tv_wage_2, "");
                    holder.setText(R.id.tv_content_2, "暂无");
                }
                // Tapping the overtime part opens RecordActivity with TYPE 0 and this row's DATE;
                // the leave part below does the same with TYPE 1.
                holder.getView(R.id.cl_layout_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AnkoInternals.internalStartActivity(OvertimeFragment.this.requireActivity(), RecordActivity.class, new Pair[]{TuplesKt.to("TYPE", 0), TuplesKt.to("DATE", item.date)});
                    }
                });
                holder.getView(R.id.cl_layout_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AnkoInternals.internalStartActivity(OvertimeFragment.this.requireActivity(), RecordActivity.class, new Pair[]{TuplesKt.to("TYPE", 1), TuplesKt.to("DATE", item.date)});
                    }
                });
            }
        };
        // findCachedView returns null before the fragment view exists, so this setup must run from
        // onFirstShow or later.
        final RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerViewId);
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // Fixed size tells RecyclerView that item changes do not alter its own size, so it can
        // skip relayout of its parent.
        recyclerView.setHasFixedSize(true);
        {
            RecyclerView recycler_view = (RecyclerView) findCachedView(ViewIds.recyclerViewId);
            recycler_view.setAdapter(listAdapter);
        }
    }

    /**
     * Loads the newest wage settings and shows the calendar's current month; the title text must
     * be set before updateSummary, which reads it back as the query key.
     */
    private void initCalendar() {
        basisWage = LitePal.findLast(BasisWageModel.class);
        {
            final MonthTitleView titleView = ((MonthTitleView) findCachedView(ViewIds.titleViewId));
            {
                titleView.setTime(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy-MM"));
            }
        }
        // year and month are taken from the same calendar the title was formatted from, so the
        // arrows step from the shown month.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        updateSummary();
    }

    private void setupClickListeners() {
        TextView tvSettingWage = (TextView) findCachedView(ViewIds.tvSettingWageId);
        tvSettingWage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the wage-setting screen with no extras.
                AnkoInternals.internalStartActivity(OvertimeFragment.this.requireActivity(), SettingWageActivity.class, new Pair[0]);
            }
        });
        final MonthTitleView titleView = (MonthTitleView) findCachedView(ViewIds.titleViewId);
        {
            titleView.getIvArrowLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Setting day 1 keeps a late day such as the 31st from spilling into the
                    // following month. Calendar is lenient, so month 0 minus one becomes month 11
                    // of the previous year, which is why year and month are read back afterwards.
                    calendar.set(year, month - 1, 1);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    MonthTitleView title_view = (MonthTitleView) findCachedView(ViewIds.titleViewId);
                    // The title must be updated before updateSummary, which queries by the title
                    // text rather than by year and month.
                    title_view.setTime(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy-MM"));
                    updateSummary();
                }
            });
        }
        final MonthTitleView titleView1 = (MonthTitleView) findCachedView(ViewIds.titleViewId);
        {
            titleView1.getIvArrowRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Month 11 plus one rolls over to month 0 of the next year in the same way.
                    calendar.set(year, month + 1, 1);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    MonthTitleView title_view = (MonthTitleView) findCachedView(ViewIds.titleViewId);
                    title_view.setTime(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy-MM"));
                    updateSummary();
                }
            });
        }
        ImageView ivAddOvertime = (ImageView) findCachedView(ViewIds.ivAddOvertimeId);
        ivAddOvertime.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Uses the same TYPE codes as the row taps: 0 for overtime, 1 for leave.
                openRecordActivity(0);
            }
        });
        ImageView ivAddLeave = (ImageView) findCachedView(ViewIds.ivAddLeaveId);
        ivAddLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openRecordActivity(1);
            }
        });
    }

    /**
     * Adding a record requires saved wage settings; without them a short toast is shown and
     * nothing is opened.
     */
    private void openRecordActivity(int type) {
        if (basisWage == null) {
            ToastUtils.showShort("请先设置薪资");
            return;
        }
        AnkoInternals.internalStartActivity(requireActivity(), RecordActivity.class, new Pair[]{TuplesKt.to("TYPE", type)});
    }

    /**
     * Recomputes the month totals from the records matching the title text and refreshes the list;
     * it needs listAdapter and the title view set up first.
     */
    private void updateSummary() {
        String monthWage;
        MonthTitleView title_view = (MonthTitleView) findCachedView(ViewIds.titleViewId);
        String time = title_view.getTime();
        List<OvertimeModel> overtimes = loadRecords(time);
        String overtimePay = "0.00";
        String leaveDeductions = "0.00";
        BasisWageModel basisWageModel = basisWage;
        // With no settings or no month wage the base stays "0.00", so month pay is then overtime
        // minus deductions.
        if (basisWageModel == null || (monthWage = basisWageModel.getMonthWage()) == null) {
            monthWage = overtimePay;
        }
        if (overtimes.size() > 0) {
            for (OvertimeModel it : overtimes) {
                // wage2 starts at "0" and serves both as the zero overtime amount for positions
                // outside 0 to 3 and as the leave amount when lWagePos matches none of 1 to 5.
                String wage2 = "0";
                String overtimePay2;
                int wagePos = it.oWagePos;
                // Overtime positions 0 to 3 pick wage 1, wage 2, wage 3 or the record's oWage. The
                // hours suffix is stripped as in the list.
                if (wagePos == 0) {
                    String hour = it.oHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    BasisWageModel basisWageModel2 = basisWage;
                    String rate = basisWageModel2 != null ? basisWageModel2.getOvertimeWage1() : null;
                    overtimePay2 = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                } else if (wagePos == 1) {
                    String hour = it.oHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    BasisWageModel basisWageModel2 = basisWage;
                    String rate = basisWageModel2 != null ? basisWageModel2.getOvertimeWage2() : null;
                    overtimePay2 = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                } else if (wagePos == 2) {
                    String hour = it.oHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    BasisWageModel basisWageModel2 = basisWage;
                    String rate = basisWageModel2 != null ? basisWageModel2.getOvertimeWage3() : null;
                    overtimePay2 = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                } else if (wagePos != 3) {
                    overtimePay2 = wage2;
                } else {
                    String hour = it.oHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    overtimePay2 = BigDecimalUtil.mul(h, it.oWage);
                }
                // Running totals stay strings and are summed through BigDecimalUtil, not doubles,
                // starting from "0.00".
                overtimePay = BigDecimalUtil.add(overtimePay, overtimePay2);
                int leavePos = it.lWagePos;
                // Leave positions follow the list's mapping: 1 is the hourly wage, 2 to 4 are
                // overtime wages 1 to 3, 5 is the record's lWage.
                if (leavePos == 1) {
                    String hour = it.lHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    BasisWageModel basisWageModel2 = basisWage;
                    String rate = basisWageModel2 != null ? basisWageModel2.getHoursWage() : null;
                    wage2 = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                } else if (leavePos == 2) {
                    String hour = it.lHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    BasisWageModel basisWageModel2 = basisWage;
                    String rate = basisWageModel2 != null ? basisWageModel2.getOvertimeWage1() : null;
                    wage2 = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                } else if (leavePos == 3) {
                    String hour = it.lHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    BasisWageModel basisWageModel2 = basisWage;
                    String rate = basisWageModel2 != null ? basisWageModel2.getOvertimeWage2() : null;
                    wage2 = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                } else if (leavePos == 4) {
                    String hour = it.lHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    BasisWageModel basisWageModel2 = basisWage;
                    String rate = basisWageModel2 != null ? basisWageModel2.getOvertimeWage3() : null;
                    wage2 = BigDecimalUtil.mul(h, rate != null ? rate : "0");
                } else if (leavePos == 5) {
                    String hour = it.lHour;
                    String h = StringsKt.replace(hour, "小时", "", false);
                    wage2 = BigDecimalUtil.mul(h, it.lWage);
                }
                leaveDeductions = BigDecimalUtil.add(leaveDeductions, wage2);
            }
        }
        {
            final TextView tv_month_pay = (TextView) findCachedView(ViewIds.tvMonthPayId);
            {
                // Month pay is base plus overtime minus deductions; a base of 5000, overtime of
                // 300 and deductions of 100 give 5200.
                tv_month_pay.setText(BigDecimalUtil.sub(BigDecimalUtil.add(monthWage, overtimePay), leaveDeductions));
            }
        }
        {
            final TextView tv_overtime_pay = (TextView) findCachedView(ViewIds.tvOvertimePayId);
            {
                tv_overtime_pay.setText(overtimePay);
            }
        }
        {
            final TextView tv_leave = (TextView) findCachedView(ViewIds.tvLeaveId);
            {
                tv_leave.setText(leaveDeductions);
            }
        }
        // Replacing the list rebinds every row, so convert picks up the current basisWage; an
        // empty month clears the list.
        listAdapter.setList(overtimes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_overtime;
    }

    @Override
    protected void onFirstShow() {
        ((MonthTitleView) findCachedView(ViewIds.titleViewId)).setTopMargin();
        // Order matters: the adapter and listeners are built before initCalendar, whose
        // updateSummary calls setList on the adapter and reads the title.
        setupRecyclerView();
        setupClickListeners();
        initCalendar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views keeps a recreated fragment view from being served views of the
        // destroyed hierarchy.
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) viewCache.clear();
    }

    // Looks up a view by id once and keeps it until the view is destroyed
    public View findCachedView(int viewId) {
        // Keys are boxed Integer ids. Before the fragment has a view this returns null and caches
        // nothing; an id absent from the layout caches null, so that lookup is repeated on the
        // next call.
        if (viewCache == null) viewCache = new HashMap();
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = getView();
            if (view == null) return null;
            view = view.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Runs on the main thread when a RefreshWageEvent is posted. It reloads the last saved wage
     * settings so the totals and rebound rows use the new rates. It relies on onFirstShow having
     * set up the title and adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void refreshWage(RefreshWageEvent event) {
        basisWage = LitePal.findLast(BasisWageModel.class);
        updateSummary();
    }
}
