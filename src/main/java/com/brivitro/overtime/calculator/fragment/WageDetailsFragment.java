/*
 * Drives a wage-entry screen in one of two modes. Mode 0 takes a monthly wage and shows a period
 * picker. Any other mode takes an annual wage and hides the picker. Tapping calculate checks that
 * the wage field is non-empty, records the mode in confirmedType and calls showAdIfDue. When
 * onAdClosed runs and confirmedType matches the mode, it reads the wage, insurance and additional
 * fields, strips commas, fills blanks with "0.00" and launches the result activity. Child views
 * are found through a per-id cache that is cleared when the view is destroyed.
 */
package com.brivitro.overtime.calculator.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.WageCalculatorResultActivity;
import com.brivitro.overtime.calculator.ad.AdBaseFragment;
import com.brivitro.overtime.calculator.util.Utils;
import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 工资明细
 * 本月工资收入/本年度工资收入
 */
public final class WageDetailsFragment extends AdBaseFragment {

    /**
     * 0 selects the monthly layout with the period picker; any other value selects the annual
     * layout.
     */
    private final int wageMode;
    private List<String> periodList;
    /**
     * Zero-based index of the chosen period; it is sent on as index plus one, so picking index 2
     * sends 3.
     */
    private int periodIndex;
    /**
     * Starts at -1, so onAdClosed launches nothing until calculate has passed validation; after
     * that it equals wageMode.
     */
    private int confirmedType;
    private HashMap<Integer, View> viewCache;

    public WageDetailsFragment(int wageMode) {
        this.wageMode = wageMode;
        this.periodList = new ArrayList<>();
        this.confirmedType = -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wage_details;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onFirstShow() {
        // 设置缴纳期数点击事件
        TextView tv_periods = (TextView) findCachedView(ViewIds.tv_periods);
        // The picker reads periodList when tapped, so in monthly mode it sees the list loaded
        // below; in annual mode the list stays empty and the view is hidden.
        tv_periods.setOnClickListener(v -> {
            OptionPicker dialog = new OptionPicker(activity);
            dialog.setData(periodList);
            dialog.setDefaultPosition(periodIndex);
            dialog.setOnOptionPickedListener(new OnOptionPickedListener() {
                @Override
                public void onOptionPicked(int i, Object o) {
                    TextView tv_periods = (TextView) findCachedView(ViewIds.tv_periods);
                    tv_periods.setText("缴纳期数：" + o);
                    // Kept so the picker reopens on the last choice and the result launch uses it.
                    periodIndex = i;
                }
            });
            dialog.show();
        });

        // 设置计算按钮监听
        ImageButton ib_calculate = (ImageButton) findCachedView(ViewIds.ib_calculate);
        ib_calculate.setOnClickListener(v -> {
            EditText et_wage = (EditText) findCachedView(ViewIds.et_wage);
            if (et_wage.length() == 0) {
                ToastUtils.showShort("请输入应发工资");
                return;
            }
            // Marks a valid request as pending before the ad step; without it onAdClosed would
            // skip the launch.
            confirmedType = wageMode;
            showAdIfDue();
        });

        if (wageMode == 0) {
            // 本月收入
            periodList = Utils.getPeriodList();
            TextView tv_1 = (TextView) findCachedView(ViewIds.tv_1);
            tv_1.setText("本月工资收入(元)");
            EditText et_wage = (EditText) findCachedView(ViewIds.et_wage);
            et_wage.setHint("请输入每月工资");
            tv_periods = (TextView) findCachedView(ViewIds.tv_periods);
            tv_periods.setVisibility(View.VISIBLE);
        } else {
            // 年度收入
            TextView tv_1 = (TextView) findCachedView(ViewIds.tv_1);
            tv_1.setText("本年度工资收入(元)");
            EditText et_wage = (EditText) findCachedView(ViewIds.et_wage);
            et_wage.setHint("请输入年度工资收入");
            tv_periods = (TextView) findCachedView(ViewIds.tv_periods);
            tv_periods.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ImageButton ib_calculate = (ImageButton) findCachedView(ViewIds.ib_calculate);
        // Posting defers the launch to the view's message queue, so it runs after the ad-close
        // callback returns.
        ib_calculate.post(() -> {
            if (confirmedType == wageMode) {
                EditText et_wage = (EditText) findCachedView(ViewIds.et_wage);
                // Commas are removed, so "1,500" becomes "1500" before it is passed on as text.
                String wageMoney = String.valueOf(et_wage.getText()).replace(",", "");
                String socialMoney;
                String specialMoney;
                EditText et_insurance = (EditText) findCachedView(ViewIds.et_insurance);
                if (et_insurance.length() == 0) {
                    // 社保
                    socialMoney = "0.00";
                } else {
                    EditText et_condition = (EditText) findCachedView(ViewIds.et_insurance);
                    socialMoney = String.valueOf(et_condition.getText()).replace(",", "");
                }
                EditText et_additional = (EditText) findCachedView(ViewIds.et_additional);
                if (et_additional.length() == 0) {
                    // 附加项
                    specialMoney = "0.00";
                } else {
                    EditText et_condition = (EditText) findCachedView(ViewIds.et_additional);
                    specialMoney = String.valueOf(et_condition.getText()).replace(",", "");
                }
                // Annual mode passes 0 as the period count.
                WageCalculatorResultActivity.Companion.startActivity(context, wageMoney, socialMoney, specialMoney, wageMode == 0 ? periodIndex + 1 : 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so they are dropped and looked up again
        // in the new one.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap<Integer, View> map = viewCache;
        if (map != null) {
            map.clear();
        }
    }

    // 按 id 缓存已查找过的子视图
    public View findCachedView(int id) {
        // Created lazily on the first lookup.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // With no root view (before the view is created or after it is destroyed), null is
                // returned and nothing is cached.
                return null;
            }
            view = root.findViewById(id);
            // A missing id stores null, so that id is searched again on the next call.
            viewCache.put(id, view);
        }
        return view;
    }
}
