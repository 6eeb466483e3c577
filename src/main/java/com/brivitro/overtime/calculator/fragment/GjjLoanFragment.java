/*
 * Drives a mortgage input screen: the user types a total, picks a down payment ratio, a term and a
 * first repayment month, and the loan amount is recomputed whenever the total or the ratio
 * changes. onFirstShow fills the defaults first and then wires the listeners, which share the
 * selected picker indexes and the view cache. The calculate button checks that a total was entered
 * and calls showAdIfDue; onAdClosed then reads the shown loan amount, term and rate, packs them
 * into a CalculateModel and opens LoanDetailsActivity. All arithmetic is done on strings through
 * BigDecimalUtil, and every view is reached through findCachedView, whose map is emptied in
 * onDestroyView.
 */
package com.brivitro.overtime.calculator.fragment;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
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
import me.dkzwm.widget.fet.MaskNumberEditText;

public final class GjjLoanFragment extends AdBaseFragment {
    /**
     * Picker labels for the term, replaced by the Utils list in initDefaults before any listener
     * that reads them is bound.
     */
    private List<String> mortgageYears = new ArrayList<>();
    private List<String> downPaymentRatios = new ArrayList<>();
    /**
     * Selected down payment position, starting at 0; it only serves as the picker's default
     * position, since the ratio itself is read back from the label text.
     */
    private int downPaymentRatioIndex;
    /**
     * Selected term position; it decides both the month count sent to the details screen and
     * whether the lower rate applies.
     */
    private int mortgageYearIndex = 19;
    /**
     * Raw map from view id to the view found for it, created on the first lookup and emptied when
     * the view is destroyed.
     */
    private HashMap viewCache;

    // Loan amount is the total minus the down payment share.
    private void calculateTotal() {
        // With an empty total the previously shown loan amount is left as it is.
        if (((EditText) this.findCachedView(ViewIds.etTotal)).length() <= 0) {
            return;
        }
        String ratio = ((TextView) findCachedView(ViewIds.tvDownPaymentRatio)).getText().toString();
        // The label holds a percentage such as "30%": the sign is stripped and the number divided
        // by 100, giving 0.3.
        ratio = BigDecimalUtil.divide(StringsKt.replace(ratio, "%", "", false), "100");
        String it = ((EditText) this.findCachedView(ViewIds.etTotal)).getText().toString();
        // For example, a total of 100 at ratio 0.3 gives a down payment of 30, and the line below
        // shows 100 - 30 = 70; 55 at 0.3 shows 38.5, unrounded.
        String downPayment = BigDecimalUtil.multiply(it, ratio);
        ((TextView) findCachedView(ViewIds.tvCalculateTotal)).setText(BigDecimalUtil.subtract(((EditText) this.findCachedView(ViewIds.etTotal)).getText().toString(), downPayment));
    }

    @SuppressLint({"SetTextI18n"})
    private void initDefaults() {
        // These lists feed the term and down payment pickers, whose click listeners are bound
        // right after this method runs.
        mortgageYears = Utils.getMortgageYearsList();
        downPaymentRatios = Utils.getDownPaymentRatioList();
        ((MaskNumberEditText) this.findCachedView(ViewIds.etInterestRate)).setText(BigDecimalUtil.multiply("0.0325", "100"));
        ((TextView) findCachedView(ViewIds.tvFirstRepaymentTime)).setText(TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM"));
    }

    @SuppressLint({"SetTextI18n"})
    private void bindListeners() {
        ((TextView) findCachedView(ViewIds.tvFirstRepaymentTime)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                final DatePicker picker = new DatePicker(GjjLoanFragment.this.activity);
                // The label is expected in yyyy-MM form, so part 0 is the year and part 1 the
                // month; both the initial text and onDatePicked keep that form.
                int sYear = Integer.parseInt(StringsKt.split(((TextView) findCachedView(ViewIds.tvFirstRepaymentTime)).getText(), new String[]{"-"}, false, 0).get(0));
                int sMonth = Integer.parseInt(StringsKt.split(((TextView) findCachedView(ViewIds.tvFirstRepaymentTime)).getText(), new String[]{"-"}, false, 0).get(1));
                // Day 1 is a fixed placeholder, because onDatePicked writes only the year and
                // month back.
                DateEntity dq = DateEntity.target(sYear, sMonth, 1);
                DateWheelLayout wheelLayout = picker.getWheelLayout();
                wheelLayout.setDateMode(1);
                wheelLayout.setDateFormatter(new UnitDateFormatter());
                // Selectable dates run from today up to three years ahead.
                DateEntity startDate = DateEntity.today();
                DateEntity endDate = DateEntity.yearOnFuture(3);
                wheelLayout.setRange(startDate, endDate);
                wheelLayout.setDefaultValue(dq);
                picker.setOnDatePickedListener(new OnDatePickedListener() {
                    @Override
                    public final void onDatePicked(int year, int month, int day) {
                        // Single-digit months are zero-padded, so month 3 becomes "03" and the
                        // label keeps the yyyy-MM form parsed above.
                        String it = month > 9 ? String.valueOf(month) : "0" + month;
                        ((TextView) GjjLoanFragment.this.findCachedView(ViewIds.tvFirstRepaymentTime)).setText(year + "-" + it);
                    }
                });
                picker.getWheelLayout().setResetWhenLinkage(false);
                picker.show();
            }
        });
        ((TextView) findCachedView(ViewIds.tvMortgageYears)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                OptionPicker picker = new OptionPicker(GjjLoanFragment.this.activity);
                picker.setData(GjjLoanFragment.this.mortgageYears);
                picker.setDefaultPosition(GjjLoanFragment.this.mortgageYearIndex);
                picker.setOnOptionPickedListener(new OnOptionPickedListener() {
                    @Override
                    public final void onOptionPicked(int position, Object item) {
                        ((TextView) GjjLoanFragment.this.findCachedView(ViewIds.tvMortgageYears)).setText(item.toString());
                        // The index is stored before the rate is set because the next line tests
                        // it: position 4 gives 0.0275, shown as 2.75, and position 5 gives 0.0325,
                        // shown as 3.25.
                        GjjLoanFragment.this.mortgageYearIndex = position;
                        // Terms of five years or less use the lower rate.
                        ((MaskNumberEditText) GjjLoanFragment.this.findCachedView(ViewIds.etInterestRate)).setText(BigDecimalUtil.multiply(GjjLoanFragment.this.mortgageYearIndex < 5 ? "0.0275" : "0.0325", "100"));
                    }
                });
                picker.show();
            }
        });
        ((TextView) findCachedView(ViewIds.tvDownPaymentRatio)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                OptionPicker picker = new OptionPicker(GjjLoanFragment.this.activity);
                picker.setData(GjjLoanFragment.this.downPaymentRatios);
                picker.setDefaultPosition(GjjLoanFragment.this.downPaymentRatioIndex);
                picker.setOnOptionPickedListener(new OnOptionPickedListener() {
                    @Override
                    public final void onOptionPicked(int position, Object item) {
                        ((TextView) GjjLoanFragment.this.findCachedView(ViewIds.tvDownPaymentRatio)).setText(item.toString());
                        // The label is updated before calculateTotal runs, since calculateTotal
                        // reads the new percentage from that label.
                        GjjLoanFragment.this.downPaymentRatioIndex = position;
                        GjjLoanFragment.this.calculateTotal();
                    }
                });
                picker.show();
            }
        });
        ((EditText) this.findCachedView(ViewIds.etTotal)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable it) {
                // Every edit of the total, clearing included, recomputes the loan amount; an empty
                // field stops at calculateTotal's early return.
                GjjLoanFragment.this.calculateTotal();
            }
        });
        ((ImageButton) this.findCachedView(ViewIds.btnCalculate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // With no total only the toast asking for one is shown; otherwise the result
                // screen is opened later from onAdClosed, not from here.
                if (((EditText) findCachedView(ViewIds.etTotal)).length() == 0) {
                    ToastUtils.showShort("请输入房贷总额");
                } else {
                    showAdIfDue();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gjj_loans;
    }

    @Override
    protected void onFirstShow() {
        this.initDefaults();
        this.bindListeners();
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((ImageButton) this.findCachedView(ViewIds.btnCalculate)).post(new Runnable() {
            @Override
            public final void run() {
                // The displayed total is in units of ten thousand.
                String totalStr = BigDecimalUtil.mul(((TextView) GjjLoanFragment.this.findCachedView(ViewIds.tvCalculateTotal)).getText().toString(), "10000", BigDecimalUtil.DEF_DIV_ZERO);
                // The shown loan amount is in units of ten thousand, so a displayed 70 becomes
                // 700000 before it is parsed.
                long total = Long.parseLong(totalStr);
                // Position 0 gives 12 months, and the default position 19 gives (19 + 1) * 12 =
                // 240 months.
                int months = (GjjLoanFragment.this.mortgageYearIndex + 1) * 12;
                String interestRate = String.valueOf(((MaskNumberEditText) GjjLoanFragment.this.findCachedView(ViewIds.etInterestRate)).getText());
                String firstRepaymentTime = ((TextView) GjjLoanFragment.this.findCachedView(ViewIds.tvFirstRepaymentTime)).getText().toString();
                CalculateModel item = new CalculateModel(total, months, interestRate, firstRepaymentTime);
                LoanDetailsActivity.Companion.startActivity(GjjLoanFragment.this.context, item);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here means views of the destroyed hierarchy are not returned once a
        // new view is created.
        this.clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Looks up a view by id and caches it until the view is destroyed.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        // A miss, or a cached null, triggers a lookup in the current root; when no root exists,
        // null is returned and nothing is cached.
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            } else {
                view = root.findViewById(id);
                this.viewCache.put(id, view);
                return view;
            }
        } else {
            return view;
        }
    }
}
