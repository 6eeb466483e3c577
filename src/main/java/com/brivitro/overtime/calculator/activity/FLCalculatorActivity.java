/*
 * Runs a compound-interest calculator screen that computes principal × (1 + rate)^time from three
 * typed fields. The unit picker and the calculation share unitIndex: 0 means the time is in years,
 * any other value means months. The calculate button only checks that each field is non-empty and
 * then calls performGatedAction. The results are written later, when onAdFinished runs. Views are
 * looked up through findCachedView, which keeps each one after its first lookup.
 */
package com.brivitro.overtime.calculator.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.util.BigDecimalUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dkzwm.widget.fet.MaskNumberEditText;

public final class FLCalculatorActivity extends AdBaseActivity {
    /**
     * Created lazily by findCachedView, this map holds view ids as boxed Integer keys and the
     * views found for them.
     */
    private HashMap viewCache;

    /**
     * Picker labels, filled by bindClickListeners: index 0 is years and index 1 is months, which
     * matches the unitIndex test in onAdFinished.
     */
    private List<String> units = new ArrayList<String>();
    /**
     * Starts at 0, so a calculation made before anything is picked treats the time as years.
     */
    private int unitIndex = 0;

    /**
     * Must run before the unit label can be tapped, because the picker reads the units list that
     * is filled here.
     */
    private final void bindClickListeners() {
        units.add("年");
        units.add("月");

        TextView tv_unit = (TextView) findCachedView(ViewIds.tv_unit);
        tv_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The picker opens on unitIndex, so reopening it shows the last choice.
                final OptionPicker pickerDialog = new OptionPicker(activity);
                pickerDialog.setData(units);
                pickerDialog.setDefaultPosition(unitIndex);
                pickerDialog.setOnOptionPickedListener(new OnOptionPickedListener() {
                    @Override
                    public void onOptionPicked(int index, Object item) {
                        // Both unit labels show the picked text, and unitIndex is set so the next
                        // calculation uses the new unit.
                        TextView tv_unit = (TextView) findCachedView(ViewIds.tv_unit);
                        tv_unit.setText(item.toString());

                        TextView tv_unit_1 = (TextView) findCachedView(ViewIds.tv_unit_1);
                        tv_unit_1.setText(item.toString());
                        unitIndex = index;
                    }
                });
                pickerDialog.show();
            }
        });

        ImageButton btn_calculate = (ImageButton) findCachedView(ViewIds.btn_calculate);
        btn_calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The fields are checked in order, and the first empty one shows its own toast and
                // stops. Only emptiness is checked here, not whether the text is a valid number.
                MaskNumberEditText et_limit = (MaskNumberEditText) findCachedView(ViewIds.et_limit);
                if (et_limit.length() == 0) {
                    ToastUtils.showShort("请输入定投总时间");
                    return;
                }
                MaskNumberEditText et_money = (MaskNumberEditText) findCachedView(ViewIds.et_money);
                if (et_money.length() == 0) {
                    ToastUtils.showShort("请输入定投金额");
                    return;
                }
                MaskNumberEditText et_interest_rate = (MaskNumberEditText) findCachedView(ViewIds.et_interest_rate);
                if (et_interest_rate.length() == 0) {
                    ToastUtils.showShort("请输入目标年化收益率");
                    return;
                }

                // All three fields are non-empty at this point. The result fields are not set
                // here; they are filled in by onAdFinished.
                performGatedAction();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_fl_calculator;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBarLayoutId)).setTitle("复利计算器");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBarLayoutId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onBackPressed();
            }
        });

        bindClickListeners();
        showBannerAd((FrameLayout) findCachedView(ViewIds.flBannerContainer));
    }

    @Override
    protected void onAdFinished() {
        // The parent handling runs first. The calculation is then posted to the top bar, so it
        // runs later on the UI thread's message queue.
        super.onAdFinished();
        ((QMUITopBarLayout) findCachedView(ViewIds.topBarLayoutId)).post(new Runnable() {
            @Override
            public void run() {
                MaskNumberEditText et_limit = (MaskNumberEditText) findCachedView(ViewIds.et_limit);
                // Unlike the amount, the time text is used as typed, without removing commas.
                String time = String.valueOf(et_limit.getText());
                MaskNumberEditText et_money = (MaskNumberEditText) findCachedView(ViewIds.et_money);
                // Commas are stripped from the amount before any arithmetic; this result
                // is both the shown total input and the principal.
                String principal = String.valueOf(et_money.getText()).replace(",", "");
                MaskNumberEditText et_interest_rate = (MaskNumberEditText) findCachedView(ViewIds.et_interest_rate);
                // Turns the percentage into a fraction, for example 8 becomes 0.08.
                String rate = BigDecimalUtil.divide(String.valueOf(et_interest_rate.getText()), "100");
                TextView tv_total_input = (TextView) findCachedView(ViewIds.tv_total_input);
                tv_total_input.setText(principal);

                TextView tv_total_payment = (TextView) findCachedView(ViewIds.tv_total_payment);

                // With years, the time goes straight in as the exponent; for example, 10000 at
                // 0.08 over 2 years gives about 11664.
                if (unitIndex == 0) {
                    tv_total_payment.setText(computeFutureValue(rate, time, principal));
                } else {
                    // a duration in months is turned into years for the annual rate
                    String y = BigDecimalUtil.divideWithScale(time, "12", 3);
                    // For example, 18 months gives y = 1.500. The three-decimal scale rounds
                    // values such as 1 month to 0.083.
                    tv_total_payment.setText(computeFutureValue(rate, y, principal));
                }

                TextView tv_total_earnings = (TextView) findCachedView(ViewIds.tv_total_earnings);
                // The total is read back from tv_total_payment, so this line must run after that
                // field is set. For example, 11664 − 10000 gives 1664.
                tv_total_earnings.setText(BigDecimalUtil.subtract(tv_total_payment.getText().toString(), principal));

                // The rate is earnings ÷ principal at 4 decimals, then × 100 at 2 decimals. For
                // example, 1664 ÷ 10000 = 0.1664, which becomes 16.64.
                TextView tv_total_rate = (TextView) findCachedView(ViewIds.tv_total_rate);

                tv_total_rate.setText(BigDecimalUtil.multiplyWithScale(
                        BigDecimalUtil.divideWithScale(tv_total_earnings.getText().toString(), principal, 4),
                        "100", 2));
            }
        });

    }

    // p * (1 + r)^n
    private final String computeFutureValue(String r, String n, String p) {
        // For example, r = 0.05, n = 2 and p = 1000 give onePlusRate 1.05, a factor of about
        // 1.1025 and a total of about 1102.5. The exponent may be fractional when months are
        // converted.
        String onePlusRate = BigDecimalUtil.add("1", r);
        // The power is taken in double, so factor can carry binary rounding digits into the total,
        // e.g. 1.08^2 may print as 1.1664000000000001.
        double factor = Math.pow(Double.parseDouble(onePlusRate), Double.parseDouble(n));
        String factorText = String.valueOf(factor);
        String total = BigDecimalUtil.multiply(p, factorText);
        return total;
    }

    /**
     * On the first request for an id, the view is found with findViewById and stored, and later
     * requests return the stored view. A null lookup result is stored, but get then returns null,
     * so that id is looked up again on each call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
