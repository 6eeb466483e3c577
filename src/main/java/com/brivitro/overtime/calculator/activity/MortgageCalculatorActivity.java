/*
 * Sets up the tabbed mortgage form. initViews builds the three loan fragments in the same order as
 * the TABS and LINES ids and hands them to the pager. It ties the tab titles to the pages both
 * ways: a tap moves the pager, and the page-change listener recolours the titles and shows the
 * underline of the selected page. A single index links a fragment, its title and its line, so all
 * three sequences must keep the same order.
 */
package com.brivitro.overtime.calculator.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ColorUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.adapter.TabPagerAdapter;
import com.brivitro.overtime.calculator.base.BaseFragment;
import com.brivitro.overtime.calculator.fragment.CombinedLoanFragment;
import com.brivitro.overtime.calculator.fragment.GjjLoanFragment;
import com.brivitro.overtime.calculator.fragment.LoanFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import java.util.ArrayList;

/**
 * Mortgage screen with three tabs: commercial loan, provident-fund loan and the two combined, each
 * paging to its form.
 */
public final class MortgageCalculatorActivity extends AdBaseActivity {
    /**
     * Index i here, in LINES and in the fragment list all refer to the same tab.
     */
    private static final int[] TABS = {R.id.tv_sy_loans, R.id.tv_gjj_loans, R.id.tv_zh_loans};
    private static final int[] LINES = {R.id.view_sy_loans, R.id.view_gjj_loans, R.id.view_zh_loans};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mortgage_calculator;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(ViewIds.topBarLayoutId);
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackPressed());
        topBar.setTitle("房贷计算器");
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new LoanFragment());
        fragments.add(new GjjLoanFragment());
        fragments.add(new CombinedLoanFragment());
        QMUIViewPager pager = findViewById(ViewIds.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // Every form stays created, so switching tabs keeps what was typed.
        pager.setOffscreenPageLimit(fragments.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Highlights the title and line of the shown page, for taps and swipes alike.
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < TABS.length; i++) {
                    ((TextView) findViewById(TABS[i])).setTextColor(ColorUtils.getColor(i == position ? R.color.color_4a83fb : R.color.color_7f7f7f));
                    // INVISIBLE rather than GONE keeps each line's space, so the tab row does not
                    // shift as the selection moves.
                    findViewById(LINES[i]).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        for (int i = 0; i < TABS.length; i++) {
            // The index is copied into a final local so each lambda captures its own position and
            // not the loop variable.
            final int position = i;
            findViewById(TABS[i]).setOnClickListener(v -> pager.setCurrentItem(position));
        }
        showBannerAd((FrameLayout) findViewById(ViewIds.flBannerContainer));
    }
}
