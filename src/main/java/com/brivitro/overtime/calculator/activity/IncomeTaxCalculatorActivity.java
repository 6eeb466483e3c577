/*
 * Hosts three income-tax calculation pages in a swipeable pager, one IncomeTaxFragment for each
 * mode argument 0, 1 and 2. Three tab labels jump to their page when tapped. A page-change
 * listener enlarges the selected label and shows only its indicator image. The top bar adds a back
 * button and a title, and a banner goes into its container. Views are cached after their first
 * lookup by findCachedView.
 */
package com.brivitro.overtime.calculator.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.adapter.TabPagerAdapter;
import com.brivitro.overtime.calculator.base.BaseFragment;
import com.brivitro.overtime.calculator.fragment.IncomeTaxFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public final class IncomeTaxCalculatorActivity extends AdBaseActivity {
    /**
     * Id-to-view map filled lazily by findCachedView.
     */
    private HashMap viewCache;

    /**
     * The fragment order fixes the page index of each mode, and the tab click handlers in
     * initViews depend on that order.
     */
    private final void setupPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new IncomeTaxFragment(0));
        fragments.add(new IncomeTaxFragment(1));
        fragments.add(new IncomeTaxFragment(2));
        QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // With the limit equal to the page count (3), every page is kept alive while others are
        // shown, so input typed on one tab survives switching.
        pager.setOffscreenPageLimit(fragments.size());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // highlights the tab of the shown page
            @Override
            public void onPageSelected(int position) {
                // The selected label gets 16 sp and the other two get 14 sp, because text-size
                // unit 2 is TypedValue.COMPLEX_UNIT_SP. Cases 0 and 1 break so that iv_3 is hidden
                // after the switch. Case 2 returns so that iv_3 stays visible, and any other
                // position returns without changing anything.
                switch (position) {
                    case 0:
                        TextView tv_monthly_employee = (TextView) findCachedView(ViewIds.tv_monthly_employee);
                        tv_monthly_employee.setTextSize(2, 16f);
                        TextView tv_monthly_operator = (TextView) findCachedView(ViewIds.tv_monthly_operator);
                        tv_monthly_operator.setTextSize(2, 14f);
                        TextView tv_yearly = (TextView) findCachedView(ViewIds.tv_yearly);
                        tv_yearly.setTextSize(2, 14f);
                        ImageView iv_1 = (ImageView) findCachedView(ViewIds.iv_1);
                        iv_1.setVisibility(View.VISIBLE);
                        ImageView iv_2 = (ImageView) findCachedView(ViewIds.iv_2);
                        iv_2.setVisibility(View.GONE);
                        break;
                    case 1:
                        TextView tv_monthly_employee_ = (TextView) findCachedView(ViewIds.tv_monthly_employee);
                        tv_monthly_employee_.setTextSize(2, 14f);
                        TextView tv_monthly_operator_ = (TextView) findCachedView(ViewIds.tv_monthly_operator);
                        tv_monthly_operator_.setTextSize(2, 16f);
                        TextView tv_yearly_ = (TextView) findCachedView(ViewIds.tv_yearly);
                        tv_yearly_.setTextSize(2, 14f);
                        ImageView iv1_ = (ImageView) findCachedView(ViewIds.iv_1);
                        iv1_.setVisibility(View.GONE);
                        ImageView iv2_ = (ImageView) findCachedView(ViewIds.iv_2);
                        iv2_.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        TextView tv_monthly_employee_1 = (TextView) findCachedView(ViewIds.tv_monthly_employee);
                        tv_monthly_employee_1.setTextSize(2, 14f);
                        TextView tv_monthly_operator_1 = (TextView) findCachedView(ViewIds.tv_monthly_operator);
                        tv_monthly_operator_1.setTextSize(2, 14f);
                        TextView tv_yearly_1 = (TextView) findCachedView(ViewIds.tv_yearly);
                        tv_yearly_1.setTextSize(2, 16f);
                        ImageView iv1_1 = (ImageView) findCachedView(ViewIds.iv_1);
                        iv1_1.setVisibility(View.GONE);
                        ImageView iv2_1 = (ImageView) findCachedView(ViewIds.iv_2);
                        iv2_1.setVisibility(View.GONE);
                        ImageView iv3_1 = (ImageView) findCachedView(ViewIds.iv_3);
                        iv3_1.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
                // Reached only from cases 0 and 1, where the third indicator must be hidden.
                ImageView iv_3 = (ImageView) findCachedView(ViewIds.iv_3);
                iv_3.setVisibility(View.GONE);

            }

            // Only onPageSelected drives the tab highlight; scroll progress and scroll state are
            // ignored.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_tax_calculator;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBarLayoutId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onBackPressed();
            }
        });
        ((QMUITopBarLayout) findCachedView(ViewIds.topBarLayoutId)).setTitle("个税计算器");
        // The pager gets its adapter here, before the tab labels' click handlers that call
        // setCurrentItem on it are attached.
        setupPager();
        ((TextView) findCachedView(ViewIds.tv_monthly_employee)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
                // Page 0 is the fragment built with argument 0. Selecting it through the pager
                // fires onPageSelected, which updates the highlight.
                pager.setCurrentItem(0);
            }
        });
        ((TextView) findCachedView(ViewIds.tv_monthly_operator)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
                pager.setCurrentItem(1);
            }
        });
        ((TextView) findCachedView(ViewIds.tv_yearly)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
                pager.setCurrentItem(2);
            }
        });
        // The banner is requested last, after the pager and the tab handlers are set up.
        showBannerAd((FrameLayout) findCachedView(ViewIds.flBannerContainer));
    }

    /**
     * Returns the stored view after the first findViewById for an id. A null lookup result is
     * stored, but it is retried on the next call because get returns null.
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
