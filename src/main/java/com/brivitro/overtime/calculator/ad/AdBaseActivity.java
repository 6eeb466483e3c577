/*
 * Gives ad-showing activities helpers that pass requests to the AdManager singleton and then learn
 * the outcome from EventBus events. A full-screen request stores this class name in the shared
 * static pendingAdActivityName, and only the activity whose class matches turns the next
 * AdCloseEvent into onAdFinished. An interstitial request sets adDialogPending, which turns an
 * AdDialogCloseEvent into onAdSkipped. When AdConfig.isVip is set, the helpers show no ad and call
 * back or open the login or VIP page directly.
 */
package com.brivitro.overtime.calculator.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.loginAndVip.ui.RegisterActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @describe 广告基类
 * 集成广告的Activity继承此类即可使用
 *  使用方法：
 * 1、showBannerAd：在容器中展示Banner广告
 * 2、showInterstitialAd：展示插屏广告
 * 3、performGatedAction：Vip模式下检查登录和会员状态，否则弹出广告弹窗
 * 4、adClose：EventBus注解，广告关闭后回调onAdFinished，处理后续流程，如跳页面...
 * 5、adDialogClose：EventBus注解，插屏广告未展示时回调onAdSkipped
 * **/
public abstract class AdBaseActivity extends BaseActivity {
    /**
     * Minimum gap between time-gated ads: 2 × 60 × 1000 = 120000 ms. AdBaseFragment.showAdIfDue
     * compares it with lastAdShowTime.
     */
    public static long adIntervalMs = 2 * 60 * 1000L;
    public static long lastAdShowTime = 0L;
    /**
     * Marks that this instance asked for an interstitial. It is cleared before onAdSkipped runs,
     * so one request gets at most one skip callback.
     */
    protected boolean adDialogPending = false;
    /**
     * 等待广告关闭回调的页面类名
     **/
    public static String pendingAdActivityName;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // All activities and fragments share this static name, so only the requester whose name
        // matches reacts. Clearing it first keeps a later AdCloseEvent from calling onAdFinished
        // again.
        if (getClass().getName().equals(pendingAdActivityName)) {
            pendingAdActivityName = null;
            onAdFinished();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        if (adDialogPending) {
            adDialogPending = false;
            onAdSkipped();
        }
    }

    /**
     * 广告展示完成回调
     **/
    protected void onAdFinished() {
    }

    /**
     * 插屏广告未展示或Vip模式下的回调
     **/
    protected void onAdSkipped() {
    }

    /**
     * 展示插屏广告，未展示时通过AdDialogCloseEvent回调onAdSkipped
     **/
    protected void showInterstitialAd() {
        if (AdConfig.isVip) {
            onAdSkipped();
            return;
        }
        adDialogPending = true;
        AdManager adManager = AdManager.getInstance();
        adManager.withActivity(activity);
        adManager.showInterstitialAd();
    }

    /**
     * downloadType为0时不展示插屏广告，直接回调onAdSkipped
     **/
    protected void showInterstitialAdOrSkip() {
        if (AdConfig.isVip || AdConfig.downloadType == 0) {
            onAdSkipped();
            return;
        }
        adDialogPending = true;
        AdManager adManager = AdManager.getInstance();
        adManager.withActivity(activity);
        adManager.showInterstitialAd();
    }

    /**
     * 展示Banner广告
     *
     * @param container 广告容器（FrameLayout），用于将广告加载到对应的位置
     **/
    protected void showBannerAd(ViewGroup container) {
        if (AdConfig.isVip) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.withActivity(this);
        adManager.showBannerAd(container);
        // With downloadType 0 only the banner is requested. Otherwise an interstitial follows, so
        // callers of this method may also receive onAdSkipped.
        if (AdConfig.downloadType != 0) {
            showInterstitialAd();
        }
    }

    /**
     * 展示广告弹窗，广告关闭后调用onAdFinished继续跳转页面
     **/
    protected void performGatedAction() {
        // VIP mode shows no ad. A logged-out user goes to registration, a VIP user gets
        // onAdFinished at once, and a logged-in non-VIP user is sent to VipActivity with no
        // callback.
        if (AdConfig.isVip) {
            // 已经是vip免广告
            if (!UserManager.getInstance().isLogin()) {
                RegisterActivity.launch(this, true);
            } else if (UserManager.getInstance().isVip()) {
                onAdFinished();
            } else {
                activity.startActivity(new Intent(activity, VipActivity.class));
            }
            return;
        }
        // Recorded before the dialog opens, so the AdCloseEvent that AdManager posts on close,
        // load failure or an already-VIP user reaches this activity.
        pendingAdActivityName = this.getClass().getName();
        AdManager adManager = AdManager.getInstance();
        adManager.withActivity(activity);
        adManager.showAdOrLogin(true,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without registration the two @Subscribe methods never run, and onAdFinished and
        // onAdSkipped are never called.
        registerEventBus();
    }
}
