/*
 * Hosts the three main tabs and, for users with ads on, a banner and an interstitial. initViews
 * builds the tab bar first, then the pager whose three fragments the bar follows, then the ads.
 * Views are fetched through getCachedView, which keeps each lookup in a map.
 */
package com.brivitro.overtime.calculator.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.ad.AdBaseActivity;
import com.brivitro.overtime.calculator.ad.AdConfig;
import com.brivitro.overtime.calculator.ad.AdManager;
import com.brivitro.overtime.calculator.adapter.TabPagerAdapter;
import com.brivitro.overtime.calculator.base.BaseFragment;
import com.brivitro.overtime.calculator.fragment.HomeFragment;
import com.brivitro.overtime.calculator.fragment.MineFragment;
import com.brivitro.overtime.calculator.fragment.OvertimeFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends AdBaseActivity {

    /**
     * Maps a view id to its found view, filled lazily by getCachedView.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * The same builder is passed for every tab, so the shared size and colour settings from
     * initTabSegment carry over; only the icons and text change per call.
     */
    private final QMUITab createTab(QMUITabBuilder builder, int normalRes, int selectedRes, String title) {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalRes));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedRes));
        builder.setText(title);
        QMUITab tab = builder.build(this);
        return tab;
    }

    /**
     * Runs after initTabSegment, so the tabs already exist and the bar is linked to the pager with
     * false instead of taking titles from the adapter.
     */
    private final void initPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
        fragments.add(new HomeFragment());
        fragments.add(new OvertimeFragment());
        fragments.add(new MineFragment());
        QMUIViewPager pager = (QMUIViewPager) getCachedView(ViewIds.pager);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), fragments);
        pager.setAdapter(tabPagerAdapter);
        //预加载全部页面，阻止viewpager回收并重新创建fragment
        pager.setOffscreenPageLimit(fragments.size());
        QMUITabSegment tabSegment = (QMUITabSegment) getCachedView(ViewIds.tabSegment);
        tabSegment.setupWithViewPager(pager, false);
    }

    /**
     * Swiping is turned off, so pages change only by tapping the tabs.
     */
    private final void initTabSegment() {
        ((QMUIViewPager) getCachedView(ViewIds.pager)).setSwipeable(false);
        QMUITabSegment tabSegment = (QMUITabSegment) getCachedView(ViewIds.tabSegment);
        QMUITabBuilder builder = tabSegment.tabBuilder();
        builder.setSelectedIconScale(1.0F);
        // Selected and unselected text share 10 sp, so only the colour marks the current tab.
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10));
        builder.setColor(Color.parseColor("#7C7C7C"), Color.parseColor("#427DFA"));  //字体颜色变化
        builder.skinChangeWithTintColor(false);
        builder.setDynamicChangeIconColor(false);

        // Tab order must match the fragment order in initPager: home, overtime, mine.
        tabSegment.addTab(createTab(builder, R.mipmap.tab_home, R.mipmap.tab_home_select, "首页"));
        tabSegment.addTab(createTab(builder, R.mipmap.tab_overtime, R.mipmap.tab_overtime_select, "加班"));
        tabSegment.addTab(createTab(builder, R.mipmap.tab_mine, R.mipmap.tab_mine_select, "我的"));
        // Refreshes the bar once, after all three tabs are added.
        tabSegment.notifyDataChanged();
    }

    private final void initBannerAd() {
        // AdConfig.isVip, set during launch, switches off both the banner and the interstitial.
        if (AdConfig.isVip) {
            return;
        }
        AdManager.getInstance().withActivity(this).showBannerAd((FrameLayout) getCachedView(ViewIds.bannerContainer));
        showInterstitialAd();
    }

    @Override
    protected void initViews() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initTabSegment();
        initPager();
        initBannerAd();
    }


    /**
     * Finds a view once and serves later calls from the map. For example, the first call for the
     * pager id runs findViewById and stores the result, and the second call returns it. A null
     * result is stored too, but it reads back as null, so a missing id is searched again on each
     * call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View found = this.findViewById(id);
            this.viewCache.put(id, found);
            return found;
        } else {
            return view;
        }
    }
}
