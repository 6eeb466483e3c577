/*
 * Drives the combined-loan form, where a commercial loan and a provident-fund loan share one term
 * and one first repayment month. onFirstShow fills in the default rates and the current month,
 * then binds the listeners. The term picker updates yearIndex and recomputes both rates, the two
 * rate-way buttons switch the commercial rate table, and text watchers keep the summed total in
 * step with both amount fields. The calculate button only validates the input and calls
 * showAdIfDue; onAdClosed then builds one CalculateModel per loan and opens LoanDetailsActivity.
 * Every view is found through findCachedView, whose cache onDestroyView empties.
 */
package com.brivitro.overtime.calculator.fragment;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.LoanDetailsActivity;
import com.brivitro.overtime.calculator.ad.AdBaseFragment;
import com.brivitro.overtime.calculator.entity.CalculateModel;
import com.brivitro.overtime.calculator.util.BigDecimalUtil;
import com.brivitro.overtime.calculator.util.Utils;
import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * 组合形式
 */
public final class CombinedLoanFragment extends AdBaseFragment {

    /**
     * Filled in setDefaultValues. The default index 19 is the twentieth entry, so the term becomes
     * 20 × 12 = 240 months.
     */
    private List<String> yearsList = new ArrayList<>();
    private int yearIndex = 19;
    /**
     * 0 selects the first rate table (way_1, selected at start); 1 selects the second.
     */
    private int rateWayIndex;
    /**
     * Maps view ids to views found under getView(). It is created on the first lookup and emptied
     * in onDestroyView.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zh_loans;
    }

    /**
     * Each field is set up once, on the first show; later shows run none of this again.
     */
    @Override
    protected void onFirstShow() {
        // 初始化相关数据
        setDefaultValues();
        // 绑定相关事件
        bindListeners();
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ImageButton ib_calculate = (ImageButton) findCachedView(ViewIds.ib_calculate);
        // post moves the work onto a later pass of the main thread's queue instead of running it
        // inside the ad callback.
        ib_calculate.post(() -> {
            EditText et_sy_total = (EditText) findCachedView(ViewIds.et_sy_total);
            // Each amount is multiplied by 10000 before parsing, e.g. "80" becomes 800000.
            // Long.parseLong accepts only whole-number text, so the product must have no fraction.
            String value1 = BigDecimalUtil.mul(et_sy_total.getText().toString(), "10000", BigDecimalUtil.DEF_DIV_ZERO);
            long sy_total = Long.parseLong(value1);
            // The term comes from the list index: index 4 gives 5 × 12 = 60 months. Both loans
            // share the same term.
            int sy_deadline = (yearIndex + 1) * 12;
            // 利率
            EditText et_sy_interest_rate = (EditText) findCachedView(ViewIds.et_sy_interest_rate);
            // The text is taken as typed and stays percent text, e.g. "4.90", which is the form
            // CalculateModel holds.
            String sy_interest_rate = String.valueOf(et_sy_interest_rate.getText());
            // 首次还款日期
            TextView tv_first_repayment_time = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
            // The month is passed on as "yyyy-MM" text, not parsed here.
            String sy_first_repayment_time = tv_first_repayment_time.getText().toString();

            CalculateModel syLoans = new CalculateModel(sy_total, sy_deadline, sy_interest_rate, sy_first_repayment_time);

            EditText et_gjj_total = (EditText) findCachedView(ViewIds.et_gjj_total);
            String value2 = BigDecimalUtil.mul(et_gjj_total.getText().toString(), "10000", BigDecimalUtil.DEF_DIV_ZERO);
            long gjj_total = Long.parseLong(value2);
            int gjj_deadline = (yearIndex + 1) * 12;
            // 利率
            EditText et_gjj_interest_rate = (EditText) findCachedView(ViewIds.et_gjj_interest_rate);
            String gjj_interest_rate = String.valueOf(et_gjj_interest_rate.getText());
            // 首次还款日期
            TextView tv_first_repayment_time_gjj = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
            String gjj_first_repayment_time = tv_first_repayment_time_gjj.getText().toString();
            CalculateModel gjjLoans = new CalculateModel(gjj_total, gjj_deadline, gjj_interest_rate, gjj_first_repayment_time);

            // The commercial model goes first and the provident-fund model second.
            LoanDetailsActivity.Companion.startActivity(context, syLoans, gjjLoans);
        });
    }

    /**
     * 更新商业贷款和公积金的总贷款额
     */
    private void refreshTotal() {
        // Both amount watchers call this, so it reads both fields each time rather than only the
        // one that changed. The sum stays in the fields' own units; only onAdClosed multiplies by
        // 10000.
        EditText et_sy_total = (EditText) findCachedView(ViewIds.et_sy_total);
        String sy_total = "0";
        // An empty field counts as "0", so the total still updates while only one amount is
        // entered.
        if (et_sy_total.length() > 0) {
            sy_total = et_sy_total.getText().toString();
        }
        EditText et_gjj_total = (EditText) findCachedView(ViewIds.et_gjj_total);
        String gjj_total = "0";
        if (et_gjj_total.length() > 0) {
            gjj_total = et_gjj_total.getText().toString();
        }
        TextView tv_calculate_total = (TextView) findCachedView(ViewIds.tv_calculate_total);
        // Unrounded, e.g. "50" and "30" give "80", and "38.5" and "20" give "58.5".
        tv_calculate_total.setText(BigDecimalUtil.add(sy_total, gjj_total));
    }

    /**
     * Recomputes both rate fields from yearIndex and rateWayIndex, overwriting any rate the user
     * typed by hand.
     */
    @SuppressLint("SetTextI18n")
    private void refreshInterestRates() {
        // 公积金利率
        EditText et_gjj_interest_rate = (EditText) findCachedView(ViewIds.et_gjj_interest_rate);
        // Indexes below 5 are the first five list entries. Rates are kept as fractions and shown
        // multiplied by 100, e.g. 0.0325 × 100 = 3.25.
        String gjj_interest_rate = yearIndex < 5 ? "0.0275" : "0.0325";
        et_gjj_interest_rate.setText(BigDecimalUtil.multiply(gjj_interest_rate, "100"));
        // 商业贷款利率
        EditText et_sy_interest_rate = (EditText) findCachedView(ViewIds.et_sy_interest_rate);
        String sy_interest_rate;
        // The base table has three bands: index 0 gives 0.0435, indexes 1 to 4 give 0.0475, and 5
        // and up give 0.0490. The second table has two bands: below 5 gives 0.0370, otherwise
        // 0.0460. Each value is shown × 100.
        if (rateWayIndex == 0) {
            // 基准利率
            if (yearIndex == 0) {
                sy_interest_rate = "0.0435";
            } else if (yearIndex < 5) {
                sy_interest_rate = "0.0475";
            } else {
                sy_interest_rate = "0.0490";
            }
        } else {
            // LPR
            if (yearIndex < 5) {
                sy_interest_rate = "0.0370";
            } else {
                sy_interest_rate = "0.0460";
            }
        }
        et_sy_interest_rate.setText(BigDecimalUtil.multiply(sy_interest_rate, "100"));
    }

    @SuppressLint("SetTextI18n")
    private void setDefaultValues() {
        // This list replaces the field's initial empty list; the term picker shows it, and
        // yearIndex points into it.
        yearsList = Utils.getMortgageYearsList();
        Utils.getDownPaymentRatioList();
        // 利率
        EditText et_sy_interest_rate = (EditText) findCachedView(ViewIds.et_sy_interest_rate);
        // These defaults equal what refreshInterestRates yields for yearIndex 19 with rateWayIndex
        // 0, so change them together.
        et_sy_interest_rate.setText(BigDecimalUtil.multiply("0.0490", "100"));
        EditText et_gjj_interest_rate = (EditText) findCachedView(ViewIds.et_gjj_interest_rate);
        et_gjj_interest_rate.setText(BigDecimalUtil.multiply("0.0325", "100"));
        TextView tv_first_repayment_time = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
        // This field holds "yyyy-MM" text, which the date picker below parses back.
        String ms = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM");
        tv_first_repayment_time.setText(ms);
    }

    @SuppressLint("SetTextI18n")
    private void bindListeners() {
        // 首次还款时间
        TextView tv_first_repayment_time = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
        // Opens a month picker that starts on the month now in the field and writes the pick back
        // in the same "yyyy-MM" form.
        tv_first_repayment_time.setOnClickListener(v -> {
            DatePicker dialog = new DatePicker(activity);
            TextView textView = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
            String getDate = textView.getText().toString();
            // The text must be "year-month" with numeric parts, or parseInt or get(1) throws. The
            // picker opens on day 1 of that month.
            List<String> split = StringsKt.split(getDate, new String[]{"-"}, false, 0);
            int yearInt = Integer.parseInt(split.get(0));
            List<String> parts = StringsKt.split(getDate, new String[]{"-"}, false, 0);
            int monthInt = Integer.parseInt(parts.get(1));
            DateEntity defDate = DateEntity.target(yearInt, monthInt, 1);
            DateWheelLayout wheelLayout = dialog.getWheelLayout();
            wheelLayout.setDateMode(1);
            wheelLayout.setDateFormatter(new UnitDateFormatter());
            // The range runs from today to three years ahead, so a month before the current one
            // cannot be picked.
            wheelLayout.setRange(DateEntity.today(), DateEntity.yearOnFuture(3));
            wheelLayout.setDefaultValue(defDate);
            dialog.setOnDatePickedListener(new OnDatePickedListener() {
                @Override
                public void onDatePicked(int year, int month, int day) {
                    String m;
                    // Months below 10 get a leading zero (3 becomes "03"), keeping the "yyyy-MM"
                    // form the parser expects.
                    if (month > 9) {
                        m = String.valueOf(month);
                    } else {
                        m = "0" + month;
                    }
                    TextView tv_first_repayment_time = (TextView) findCachedView(ViewIds.tv_first_repayment_time);
                    tv_first_repayment_time.setText(year + "-" + m);
                }
            });
            dialog.getWheelLayout().setResetWhenLinkage(false);
            dialog.show();
        });

        // 贷款年限
        TextView tv_mortgage_years = (TextView) findCachedView(ViewIds.tv_mortgage_years);
        tv_mortgage_years.setOnClickListener(v -> {
            OptionPicker dialog = new OptionPicker(activity);
            // The list and yearIndex are read at tap time, so the picker reopens on the last
            // chosen term.
            dialog.setData(yearsList);
            dialog.setDefaultPosition(yearIndex);
            dialog.setOnOptionPickedListener(new OnOptionPickedListener() {
                @Override
                public void onOptionPicked(int i, Object o) {
                    TextView tv_mortgage_years = (TextView) findCachedView(ViewIds.tv_mortgage_years);
                    // Only the label is shown here; the term in months is always derived from i
                    // through yearIndex, never from this text.
                    tv_mortgage_years.setText(o.toString());
                    // yearIndex must be stored before refreshInterestRates, which reads it.
                    yearIndex = i;
                    // 更新利率
                    refreshInterestRates();
                }
            });
            dialog.show();
        });

        // 商业贷款
        // 利率方式
        TextView tv_interest_rate_way_1 = (TextView) findCachedView(ViewIds.tv_interest_rate_way_1);
        // Selected at start to match the default rateWayIndex of 0. The two listeners keep exactly
        // one way selected.
        tv_interest_rate_way_1.setSelected(true);
        tv_interest_rate_way_1.setOnClickListener(v -> {
            // rateWayIndex must be set before refreshInterestRates reads it.
            rateWayIndex = 0;
            // 更新利率
            refreshInterestRates();
            // Setting the selected state on both views keeps their look in step with rateWayIndex.
            tv_interest_rate_way_1.setSelected(true);
            TextView tv_interest_rate_way_2 = (TextView) findCachedView(ViewIds.tv_interest_rate_way_2);
            tv_interest_rate_way_2.setSelected(false);
        });

        TextView tv_interest_rate_way_2 = (TextView) findCachedView(ViewIds.tv_interest_rate_way_2);
        tv_interest_rate_way_2.setOnClickListener(v -> {
            rateWayIndex = 1;
            // 更新利率
            refreshInterestRates();
            tv_interest_rate_way_1.setSelected(false);
            tv_interest_rate_way_2.setSelected(true);
        });

        // 贷款总额
        EditText et_sy_total = (EditText) findCachedView(ViewIds.et_sy_total);
        et_sy_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable sequence) {
                // Runs after every change, including setText calls, so the total always follows
                // both fields.
                refreshTotal();
            }
        });

        EditText et_gjj_total = (EditText) findCachedView(ViewIds.et_gjj_total);
        et_gjj_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable sequence) {
                refreshTotal();
            }
        });

        // 设置计算按钮的点按事件
        ImageButton ib_calculate = (ImageButton) findCachedView(ViewIds.ib_calculate);
        // Only the two amount fields are checked before the ad step; the rates and the month are
        // read as they are.
        ib_calculate.setOnClickListener(v -> {
            // 计算
            if (((EditText) findCachedView(ViewIds.et_sy_total)).length() == 0) {
                ToastUtils.showShort("请输入商业贷款总额");
                return;
            }
            if (((EditText) findCachedView(ViewIds.et_gjj_total)).length() == 0) {
                ToastUtils.showShort("请输入公积金贷款总额");
                return;
            }
            // This handler only validates; the CalculateModels are built in onAdClosed.
            showAdIfDue();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; clearing lets the next lookup find views
        // in the new one.
        clearViewCache();
    }

    /**
     * The map itself stays allocated, and findCachedView refills it on demand.
     */
    public void clearViewCache() {
        HashMap<Integer, View> map = viewCache;
        // viewCache is null until the first lookup, so a clear before any lookup does nothing.
        if (map != null) {
            map.clear();
        }
    }

    // 按 id 缓存已查找过的子视图
    public View findCachedView(int id) {
        // Returns null while the fragment has no view. A stored null from findViewById is looked
        // up again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
