/*
 * Hosts a two-tab pager whose pages depend on the tabType passed to the constructor: 0 shows
 * WageDetailsFragment, 1 shows AnnualBonusFragment and 2 shows LaborRemunerationFragment, each
 * created once with argument 0 and once with 1. onFirstShow sets the two title labels, builds the
 * page list, lets each title switch the pager to its page and adds a page listener that recolors
 * the titles and swaps the indicator views. Views come from findCachedView, whose cache is emptied
 * in onDestroyView.
 */
package com.brivitro.overtime.calculator.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ColorUtils;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.adapter.TabPagerAdapter;
import com.brivitro.overtime.calculator.ad.AdBaseFragment;
import com.brivitro.overtime.calculator.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public final class IncomeTaxFragment extends AdBaseFragment {
    /**
     * Chooses which pair of pages and titles onFirstShow builds; any value other than 0, 1 or 2
     * leaves the page list empty and the title texts unchanged.
     */
    private final int tabType;
    private HashMap viewCache;

    public IncomeTaxFragment(int tabType) {
        this.tabType = tabType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_income_tax_calculator;
    }

    @Override
    protected void onFirstShow() {
        // Pages are added in tab order, so index 0 belongs to the first title and index 1 to the
        // second.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        AdBaseFragment incomeTabType;
        switch (this.tabType) {
            case 0:
                TextView titleView = (TextView) findCachedView(ViewIds.tvTitle1);

                titleView.setText("月度");
                titleView = (TextView) findCachedView(ViewIds.tvTitle2);

                titleView.setText("年度");
                // Each page of a pair gets the argument 0 or 1, the same as its pager position.
                fragments.add(new WageDetailsFragment(0));
                incomeTabType = new WageDetailsFragment(1);
                fragments.add(incomeTabType);
                break;
            case 1:
                titleView = (TextView) findCachedView(ViewIds.tvTitle1);

                titleView.setText("正算税后");
                titleView = (TextView) findCachedView(ViewIds.tvTitle2);

                titleView.setText("反推税前");
                fragments.add(new AnnualBonusFragment(0));
                incomeTabType = new AnnualBonusFragment(1);
                fragments.add(incomeTabType);
                break;
            case 2:
                titleView = (TextView) findCachedView(ViewIds.tvTitle1);

                titleView.setText("正算税后");
                titleView = (TextView) findCachedView(ViewIds.tvTitle2);

                titleView.setText("反推税前");
                fragments.add(new LaborRemunerationFragment(0));
                incomeTabType = new LaborRemunerationFragment(1);

                fragments.add(incomeTabType);
                break;
        }

        ((TextView) findCachedView(ViewIds.tvTitle1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                QMUIViewPager pager = (QMUIViewPager) IncomeTaxFragment.this.findCachedView(ViewIds.pager);

                // The first title selects page 0, and the second selects page 1; onPageSelected
                // then restyles both titles.
                pager.setCurrentItem(0);
            }
        });
        ((TextView) findCachedView(ViewIds.tvTitle2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                QMUIViewPager pager = (QMUIViewPager) IncomeTaxFragment.this.findCachedView(ViewIds.pager);

                pager.setCurrentItem(1);
            }
        });
        QMUIViewPager pager = (QMUIViewPager) this.findCachedView(ViewIds.pager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        pager.setAdapter(new TabPagerAdapter(this.getChildFragmentManager(), fragments));
        pager = (QMUIViewPager) this.findCachedView(ViewIds.pager);
        // The limit equals the page count, so with two pages the pager keeps both alive while
        // switching between them.
        pager.setOffscreenPageLimit(fragments.size());
        ((QMUIViewPager) this.findCachedView(ViewIds.pager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Highlights the title and indicator of the current tab.
            @Override
            public void onPageSelected(int position) {
                TextView titleView;
                View indicator;
                // Positions 0 and 1 are the two pages. Any other value changes nothing.
                switch (position) {
                    case 0:
                        titleView = (TextView) IncomeTaxFragment.this.findCachedView(ViewIds.tvTitle1);

                        // color_4a83fb marks the selected title and color_7f7f7f the other one;
                        // case 1 applies the same colors the other way round.
                        int color = ColorUtils.getColor(R.color.color_4a83fb);
                        titleView.setTextColor(color);
                        titleView = (TextView) IncomeTaxFragment.this.findCachedView(ViewIds.tvTitle2);

                        color = ColorUtils.getColor(R.color.color_7f7f7f);
                        titleView.setTextColor(color);
                        indicator = IncomeTaxFragment.this.findCachedView(ViewIds.view1);
                        // Visibility 0 is View.VISIBLE and 8 is View.GONE, so only the indicator
                        // of the selected tab is shown.
                        indicator.setVisibility(0);
                        indicator = IncomeTaxFragment.this.findCachedView(ViewIds.view2);
                        indicator.setVisibility(8);
                        break;
                    case 1:
                        titleView = (TextView) IncomeTaxFragment.this.findCachedView(ViewIds.tvTitle1);

                        color = ColorUtils.getColor(R.color.color_7f7f7f);
                        titleView.setTextColor(color);
                        titleView = (TextView) IncomeTaxFragment.this.findCachedView(ViewIds.tvTitle2);

                        color = ColorUtils.getColor(R.color.color_4a83fb);
                        titleView.setTextColor(color);
                        indicator = IncomeTaxFragment.this.findCachedView(ViewIds.view1);

                        indicator.setVisibility(8);
                        indicator = IncomeTaxFragment.this.findCachedView(ViewIds.view2);
                        indicator.setVisibility(0);
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * The map is emptied rather than discarded, so the next view reuses it.
     */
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
        // A null root means the view is not created yet or has been destroyed; null is returned
        // and nothing is cached.
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
