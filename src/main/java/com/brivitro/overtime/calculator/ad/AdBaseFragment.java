/*
 * Fragment counterpart of the activity ad helpers. Each instance writes its own slot name into the
 * static AdBaseActivity.pendingAdActivityName when it requests an ad, so an AdCloseEvent reaches
 * onAdClosed only in the fragment that asked. showAdIfDue adds a time check on the shared
 * lastAdShowTime and adIntervalMs. showAdBeforeAction always goes to the dialog unless VIP mode
 * applies.
 */
package com.brivitro.overtime.calculator.ad;

import android.content.Intent;
import android.os.Bundle;

import com.brivitro.overtime.calculator.base.BaseFragment;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.loginAndVip.ui.RegisterActivity;
import com.brivitro.overtime.calculator.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告基类
 * 集成广告的Fragment继承此类即可使用
 * <p>
 * showAdIfDue 根据时间展示广告
 * showAdBeforeAction 按钮触发时展示广告
 * * **/
public abstract class AdBaseFragment extends BaseFragment {
    private boolean adDialogPending = false;
    /**
     * Shared by every subclass, so numbers run across classes: the first fragment created gets #1
     * and the next one, of any class, gets #2.
     */
    private static int instances = 0;
    // A tab can hold two pages of one class, so the slot names the instance and not only its class.
    private final String slotName = getClass().getName() + "#" + (++instances);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Slot names contain '#', which a Java class name cannot, so a fragment's slot never
        // matches a name written by AdBaseActivity.
        if (slotName.equals(AdBaseActivity.pendingAdActivityName)) {
            AdBaseActivity.pendingAdActivityName = null;
            onAdClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        if (adDialogPending) {
            adDialogPending = false;
            onAdDialogClosed();
        }
    }

    /**
     * 广告关闭回调
     **/
    protected void onAdClosed() {
    }

    protected void onAdDialogClosed() {
    }

    /**
     * 仅在距离上次弹出广告时间超过设定间隔时展示广告
     **/
    protected void showAdIfDue() {
        if (AdConfig.isVip) {
            onAdClosed();
            return;
        }
        long now = System.currentTimeMillis();
        // Example: if lastAdShowTime is T and now is T + 60000, the gap of 60000 is below 120000,
        // so no ad is requested and onAdClosed runs at once.
        if (now - AdBaseActivity.lastAdShowTime < AdBaseActivity.adIntervalMs) {
            // 距离上次广告展示时间未超过间隔，直接回调关闭
            onAdClosed();
        } else {
            AdBaseActivity.pendingAdActivityName = slotName;
            AdManager adManager = AdManager.getInstance();
            adManager.withActivity(activity);
            // goLogin is false, so if ads are disabled AdManager posts AdCloseEvent straight away
            // and onAdClosed still runs.
            adManager.showAdOrLogin(false, false);
        }
    }

    /**
     * 按钮触发广告，广告关闭后回调onAdClosed
     **/
    protected void showAdBeforeAction() {
        // Mirrors AdBaseActivity.performGatedAction: registration when logged out, onAdClosed for
        // a VIP user, otherwise VipActivity with no callback.
        if (AdConfig.isVip) {
            // 已经订阅vip免广告
            if (!UserManager.getInstance().isLogin()) {
                RegisterActivity.launch(getActivity(), true);
            } else if (UserManager.getInstance().isVip()) {
                onAdClosed();
            } else {
                activity.startActivity(new Intent(activity, VipActivity.class));
            }
            return;
        }
        AdBaseActivity.pendingAdActivityName = slotName;
        AdManager adManager = AdManager.getInstance();
        adManager.withActivity(activity);
        adManager.showAdOrLogin(true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }
}
