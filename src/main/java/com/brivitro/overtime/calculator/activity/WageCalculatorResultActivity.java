/*
 * Computes and shows income tax from four intent extras: wage, insurance, additional and period.
 * Period 0 is an annual mode that applies one 60000 deduction to the yearly figures. Any other
 * period uses cumulative withholding. calculateMonthlyTaxes walks months 1 to period−1 and adds
 * each month's share to totalTax. computeTax subtracts that running totalTax from the bracket tax
 * on cumulative income, so the final call yields only the current month's tax. The fields hold
 * this shared state and must be set before the walk starts.
 */
package com.brivitro.overtime.calculator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.util.BigDecimalUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 个税计算结果
 */
public final class WageCalculatorResultActivity extends AdBaseActivity {

    /**
     * Entry point for other screens; its extra keys must match the ones read in showResult.
     */
    public static final ResultLauncher Companion = new ResultLauncher();
    private HashMap<Integer, View> viewCache;
    private int currentMonth = 1; // 从 1 开始计数
    /**
     * Running sum of the monthly taxes computed so far; computeTax subtracts it, so every call
     * changes what the next call returns.
     */
    private double totalTax = 0.0;
    private double totalNet = 0.0;
    /**
     * Target month count; the recursion stops when currentMonth reaches it.
     */
    private int periodCount = 0;
    /**
     * wage, insurance and additional copy the inputs so the parameterless recursion can read them.
     */
    private double wage = 0;
    private double insurance = 0;
    private double additional = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wage_calculator_result;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBarLayout)).addLeftBackImageButton().setOnClickListener(view -> onBackPressed());
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBarLayout)).setTitle("计算结果");
        showResult();
        showBannerAd((FrameLayout) findCachedViewById(ViewIds.adContainer));
    }

    @SuppressLint("SetTextI18n")
    private void showResult() {
        // Missing string extras fall back to "0.00", and a missing period to 1, so parseDouble
        // below gets a number.
        String wage = getIntent().getStringExtra("wage");
        if (wage == null) {
            wage = "0.00";
        }
        String insurance = getIntent().getStringExtra("insurance");
        if (insurance == null) {
            insurance = "0.00";
        }
        String additional = getIntent().getStringExtra("additional");
        if (additional == null) {
            additional = "0.00";
        }
        int period = getIntent().getIntExtra("period", 1);
        if (period == 0) {// 年度 即没有个税数据
            ((TextView) findCachedViewById(ViewIds.tv_title_1)).setText("累积应缴纳个税");
            ((TextView) findCachedViewById(ViewIds.tv_title_2)).setText("年度收入构成");
            ((TextView) findCachedViewById(ViewIds.tv_1)).setText(wage);
            ((LinearLayout) findCachedViewById(ViewIds.ll_layout_1)).setVisibility(Double.parseDouble(insurance) > 0 ? View.VISIBLE : View.GONE);
            ((LinearLayout) findCachedViewById(ViewIds.ll_layout_2)).setVisibility(Double.parseDouble(additional) > 0 ? View.VISIBLE : View.GONE);
            ((TextView) findCachedViewById(ViewIds.tv_3)).setText(BigDecimalUtil.divideScale(insurance, "1", 2));
            ((TextView) findCachedViewById(ViewIds.tv_4)).setText(BigDecimalUtil.divideScale(additional, "1", 2));
            // Reads back the year's figures just written to tv_3 and tv_4, so those must be set
            // first. Example: wage 120000, insurance 12000 and additional 0 give 120000 - 12000 -
            // 0 - 60000 = 48000.
            double taxableIncome = Double.parseDouble(wage)
                    - Double.parseDouble(((TextView) findCachedViewById(ViewIds.tv_3)).getText().toString())
                    - Double.parseDouble(((TextView) findCachedViewById(ViewIds.tv_4)).getText().toString())
                    - 60000;
            if (taxableIncome <= 0) {
                ((TextView) findCachedViewById(ViewIds.tv_tax)).setText("￥0.00");
                ((TextView) findCachedViewById(ViewIds.tv_2)).setText("0.00");
                ((TextView) findCachedViewById(ViewIds.tv_5)).setText(wage);
            } else {
                // totalTax is still 0 on this path, so this is the plain bracket amount: 48000 ×
                // 0.1 - 2520 = 2280.
                double tax = computeTax(taxableIncome);
                ((TextView) findCachedViewById(ViewIds.tv_tax)).setText("￥" + tax);
                ((TextView) findCachedViewById(ViewIds.tv_2)).setText(tax + "");
                ((TextView) findCachedViewById(ViewIds.tv_5)).setText(Double.parseDouble(wage) - Double.parseDouble(tax + "") - Double.parseDouble(((TextView) findCachedViewById(ViewIds.tv_3)).getText().toString()) + "");
            }
        } else {
            // Monthly mode: the string extras are parsed here and the rest is cumulative
            // withholding.
            calculateAndShow(Double.parseDouble(wage), Double.parseDouble(insurance), Double.parseDouble(additional), period);
        }

    }

    @SuppressLint("SetTextI18n")
    public void calculateAndShow(double wage, double insurance, double additional, int period) {
        // Must be assigned before calculateMonthlyTaxes, which reads these fields.
        periodCount = period;
        this.wage = wage;
        this.insurance = insurance;
        this.additional = additional;
        // Return value is ignored; the call matters only because it leaves totalTax holding months
        // 1 to period−1.
        calculateMonthlyTaxes();
        // Example: wage 10000, insurance 1000, additional 0, period 3 gives 4000 taxable per
        // month; months 1 and 2 add 120 each to totalTax, and here 12000 × 0.03 − 240 = 120, so
        // net shows 10000 − 120 − 1000 = 8880.
        double major = periodCount * (this.wage - 5000 - insurance - additional);
        // Below the 5000 threshold the cumulative income is clamped to 0, so the tax is 0 minus
        // totalTax, which stays 0 because earlier months were clamped too.
        if (major < 0) {
            major = 0;
        }
        double tax = computeAndUpdateTaxesAndDeductions(major);
        ((TextView) findCachedViewById(ViewIds.tv_tax)).setText("￥" + tax);
        ((TextView) findCachedViewById(ViewIds.tv_1)).setText(wage + "");
        ((TextView) findCachedViewById(ViewIds.tv_2)).setText(tax + "");
        ((LinearLayout) findCachedViewById(ViewIds.ll_layout_1)).setVisibility(insurance > 0 ? View.VISIBLE : View.GONE);
        ((LinearLayout) findCachedViewById(ViewIds.ll_layout_2)).setVisibility(additional > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findCachedViewById(ViewIds.tv_3)).setText(insurance + "");
        ((TextView) findCachedViewById(ViewIds.tv_4)).setText(additional + "");
        ((TextView) findCachedViewById(ViewIds.tv_5)).setText(wage - tax - insurance + "");
    }

    // 递归地计算每个月的税额
    private double calculateMonthlyTaxes() {
        // With period 1 this matches at once and no month is added, so the final month is taxed on
        // its own.
        if (currentMonth == periodCount) {
            // 计算应纳的总税款
            return totalTax;
        } else {
            // 计算当前月的个税
            // Clamped like the final month, so a wage under the threshold owes nothing.
            double income = Math.max(0, wage - 5000 - insurance - additional);
            // Taxes the cumulative income up to this month; computeTax then takes off what earlier
            // months already paid.
            double tax = computeAndUpdateTaxesAndDeductions(currentMonth * income);
            System.out.println("第" + currentMonth + "个月税额：" + tax);
            currentMonth++;
            // 递归调用
            return calculateMonthlyTaxes();
        }
    }


    /**
     * Returns the increment from computeTax and adds it to totalTax, so calls must come in month
     * order for each month's subtraction to be correct.
     */
    private double computeAndUpdateTaxesAndDeductions(double income) {
        double tax = computeTax(income);
        totalTax += tax;
        totalNet += wage - tax;
        return tax;
    }

    // 本月计算税后应缴纳个税
    private double computeTax(double income) {
        double tax;
        // Bracket rate times the whole cumulative income minus a quick deduction; 200000 falls in
        // the 20% band: 200000 × 0.2 − 16920 = 23080.
        if (income <= 36000) {
            tax = income * 0.03;
        } else if (income > 36000 && income <= 144000) {
            tax = income * 0.1 - 2520;
        } else if (income > 144000 && income <= 300000) {
            tax = income * 0.2 - 16920;
        } else if (income > 300000 && income <= 420000) {
            tax = income * 0.25 - 31920;
        } else if (income > 420000 && income <= 660000) {
            tax = income * 0.30 - 52920;
        } else if (income > 660000 && income <= 960000) {
            tax = income * 0.35 - 85920;
        } else {
            tax = income * 0.45 - 181920;
        }
        // Subtracts what has already been counted; in the annual path totalTax is still 0, so the
        // full bracket amount comes back.
        return tax - totalTax;
    }

    // 按 id 缓存查找到的视图
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }


    public static final class ResultLauncher {
        private ResultLauncher() {
        }

        public void startActivity(Context mContext, @NonNull String wage, @NonNull String insurance, @NonNull String additional, int period) {
            // A null context returns without starting anything.
            if (mContext == null) return;
            // Each pair becomes an intent extra; period goes in as an int so getIntExtra can read
            // it.
            AnkoInternals.internalStartActivity(mContext, WageCalculatorResultActivity.class,
                    new Pair[]{TuplesKt.to("wage", wage), TuplesKt.to("insurance", insurance),
                            TuplesKt.to("additional", additional), TuplesKt.to("period", period)});
        }
    }
}
