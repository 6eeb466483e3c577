/*
 * Lets the user edit the base wage settings. It fills five numeric fields from the last stored
 * BasisWageModel. While the monthly wage is typed, it derives the hourly and three overtime rates
 * from it. On save it checks that every field is filled, writes the record with id 1, posts a
 * RefreshWageEvent and closes. All view lookups go through findCachedViewById, which remembers
 * each result in a map created on first use.
 */
package com.brivitro.overtime.calculator.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.entity.BasisWageModel;
import com.brivitro.overtime.calculator.entity.RefreshWageEvent;
import com.brivitro.overtime.calculator.util.BigDecimalUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

import me.dkzwm.widget.fet.MaskNumberEditText;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * 薪资设置
 */
public final class SettingWageActivity extends AdBaseActivity {
    /**
     * Created on the first findCachedViewById call and never cleared, so it lives as long as the
     * activity.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_wage;
    }


    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBarLayout)).setTitle("薪资设置");
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBarLayout)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // findLast gives the most recently stored settings row or null; with null every field
        // starts empty.
        BasisWageModel wageModel = LitePal.findLast(BasisWageModel.class);
        // Prefilling happens before the text watcher is attached below, so loading the saved
        // monthly wage does not overwrite the saved hourly and overtime rates with freshly derived
        // ones.
        if (wageModel != null) {
            ((MaskNumberEditText) findCachedViewById(ViewIds.et_month_wage)).setText(wageModel.getMonthWage());
            ((MaskNumberEditText) findCachedViewById(ViewIds.et_hour_wage)).setText(wageModel.getHoursWage());
            ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_1)).setText(wageModel.getOvertimeWage1());
            ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_2)).setText(wageModel.getOvertimeWage2());
            ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_3)).setText(wageModel.getOvertimeWage3());
        }
        ((MaskNumberEditText) findCachedViewById(ViewIds.et_month_wage)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit of the monthly wage and overwrites the four derived
                // fields, so manual edits to them are lost whenever the monthly wage changes
                // again.
                String content = String.valueOf(editable);
                // Deleting the whole monthly wage takes the else branch and blanks the four
                // derived fields instead of dividing an empty string.
                boolean hasContent = content.length() > 0;
                if (hasContent) {
                    // Monthly wage is spread over 21.75 days and then 8 hours; for 4350 that gives
                    // 200 per day and 25 per hour, so the three rates are 37.5, 50 and 75 (scale
                    // and rounding are decided by BigDecimalUtil).
                    String dailyWage = BigDecimalUtil.divide(content, "21.75");
                    String hourlyWage = BigDecimalUtil.divide(dailyWage, "8");
                    String overtimeWage1 = BigDecimalUtil.multiply(hourlyWage, "1.5");
                    String overtimeWage2 = BigDecimalUtil.multiply(hourlyWage, "2");
                    String overtimeWage3 = BigDecimalUtil.multiply(hourlyWage, "3");
                    ((MaskNumberEditText) findCachedViewById(ViewIds.et_hour_wage)).setText(hourlyWage);
                    ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_1)).setText(overtimeWage1);
                    ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_2)).setText(overtimeWage2);
                    ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_3)).setText(overtimeWage3);

                } else {
                    ((MaskNumberEditText) findCachedViewById(ViewIds.et_hour_wage)).setText("");
                    ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_1)).setText("");
                    ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_2)).setText("");
                    ((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_3)).setText("");
                }

            }
        });
        ((Button) findCachedViewById(ViewIds.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom; the first empty field shows its own prompt and returns
                // before anything is written.
                if (((MaskNumberEditText) findCachedViewById(ViewIds.et_month_wage)).length() == 0) {
                    ToastUtils.showShort("请输入底薪");
                    return;
                }
                if (((MaskNumberEditText) findCachedViewById(ViewIds.et_hour_wage)).length() == 0) {
                    ToastUtils.showShort("请输入正常时薪");
                    return;
                }
                if (((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_1)).length() == 0) {
                    ToastUtils.showShort("请输入加班时薪");
                    return;
                }
                if (((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_2)).length() == 0) {
                    ToastUtils.showShort("请输入周末时薪");
                    return;
                }
                if (((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_3)).length() == 0) {
                    ToastUtils.showShort("请输入节假时薪");
                    return;
                }
                // A new model is filled from the current field text rather than from the one
                // loaded in initViews, so the saved values are exactly what is on screen.
                BasisWageModel basisWageModel = new BasisWageModel();
                basisWageModel.setId(1L);
                basisWageModel.setMonthWage(String.valueOf(((MaskNumberEditText) findCachedViewById(ViewIds.et_month_wage)).getText()));
                basisWageModel.setHoursWage(String.valueOf(((MaskNumberEditText) findCachedViewById(ViewIds.et_hour_wage)).getText()));
                basisWageModel.setOvertimeWage1(String.valueOf(((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_1)).getText()));
                basisWageModel.setOvertimeWage2(String.valueOf(((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_2)).getText()));
                basisWageModel.setOvertimeWage3(String.valueOf(((MaskNumberEditText) findCachedViewById(ViewIds.et_overtime_wage_3)).getText()));
                basisWageModel.saveOrUpdate();
                ToastUtils.showShort("保存成功");
                // Posted only after saveOrUpdate returns, so a subscriber that reloads the
                // settings from LitePal reads the new values.
                EventBus.getDefault().post(new RefreshWageEvent());
                finish();
            }
        });

        // The banner goes into the layout's ad container through the inherited showBannerAd.
        showBannerAd((FrameLayout) findCachedViewById(ViewIds.adContainer));
    }

    // 按 id 缓存查找到的视图
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A null from findViewById is stored too, but get then returns null again, so a missing id
        // is looked up afresh on each call.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
