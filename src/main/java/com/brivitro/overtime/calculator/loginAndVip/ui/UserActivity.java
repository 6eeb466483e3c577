/*
 * Shows the signed-in user's profile and membership status and handles the screen's actions:
 * changing the password, opening the VIP purchase screen, logging out and deleting the account.
 * Every view lookup goes through findViewCached, and all user data is read from the UserManager
 * singleton, which refreshUserInfo and refreshVipInfo copy into the views. Logout and a successful
 * account deletion both clear UserManager, broadcast a UserEvent on EventBus and close the screen.
 * Returning from the VIP screen with RESULT_OK re-reads membership so the status updates without
 * restarting the activity.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.util.VipTypeConverter;
import com.brivitro.overtime.calculator.loginAndVip.model.AdConfigModel;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import static com.brivitro.overtime.calculator.ViewIds.changePasswordLayoutId;
import static com.brivitro.overtime.calculator.ViewIds.continueVipViewId;
import static com.brivitro.overtime.calculator.ViewIds.deleteAccountViewId;
import static com.brivitro.overtime.calculator.ViewIds.limitDayLayoutId;
import static com.brivitro.overtime.calculator.ViewIds.logoutViewId;
import static com.brivitro.overtime.calculator.ViewIds.nicknameViewId;
import static com.brivitro.overtime.calculator.ViewIds.topBarLayoutId;
import static com.brivitro.overtime.calculator.ViewIds.usernameViewId;
import static com.brivitro.overtime.calculator.ViewIds.vipAvailableDaysViewId;
import static com.brivitro.overtime.calculator.ViewIds.vipStateViewId;
import static com.brivitro.overtime.calculator.ViewIds.vipTypeViewId;

public final class UserActivity extends BaseActivity {

    /**
     * Registered in initViews and null before that, which is why userBtnClick checks it before
     * launching.
     */
    private ActivityResultLauncher<Intent> vipResultLauncher;

    /**
     * Asks the server to delete the account with a form post of the current user's name and
     * password, showing a loading dialog until either callback fires. A reply code of 200 counts
     * as success; any other code, or a network or parse error, leaves the user logged in and shows
     * the same failure message on the top bar.
     */
    private void requestDeleteAccount() {
        showLoadingDialog("");
        RxHttpFormParam req = RxHttp.postForm("api/delAccount");
        User curUser = UserManager.getInstance().getCurUser();
        req.add("username", curUser.getUsername());
        req.add("appid", "YOUR_APP_ID");
        req.add("password", UserManager.getInstance().getCurUser().getPassword());
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks can touch views and are dropped once the activity
        // is destroyed.
        req.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new Consumer<AdConfigModel>() {
                    @Override
                    public void accept(final AdConfigModel apiModel) {
                        dismissLoadingDialog();
                        if (apiModel.getCode() == 200) {
                            // Logout runs before the event is posted so subscribers that read
                            // UserManager on receiving it already see the logged-out state.
                            UserManager.getInstance().logout();
                            EventBus.getDefault().post(new UserEvent());
                            Toast toast = Toast
                                    .makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT);
                            toast.show();
                            finish();
                        } else {
                            showErrorToast((QMUITopBarLayout) findViewCached(topBarLayoutId),
                                    "注销失败，请重试");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable error) {
                        // The loading dialog is closed on the error path too, or it would stay up
                        // after a failed request.
                        dismissLoadingDialog();
                        showErrorToast((QMUITopBarLayout) findViewCached(topBarLayoutId),
                                "注销失败，请重试");
                    }
                });
    }

    /**
     * Confirmation step before deletion: the cancel action only dismisses, and the delete action
     * closes this dialog first and then starts the request, so the loading dialog is not stacked
     * over it.
     */
    private void showDeleteAccountDialog() {
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(context);
        dialogBuilder.setMessage(
                "1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3." +
                        "因您注销账号造成的会员权益损失，由用户个人承担。");
        dialogBuilder.addAction("取消", DismissClickListener.INSTANCE);
        dialogBuilder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int i) {
                dialog.dismiss();
                requestDeleteAccount();
            }
        });
        dialogBuilder.show();
    }

    /**
     * For login type "1" the username fills both name fields and the change-password row is shown;
     * any other value, including null, shows the nickname in both fields and hides that row.
     */
    private void refreshUserInfo() {
        User user = UserManager.getInstance().getCurUser();
        if ("1".equals(user.getLoginType())) {
            TextView username = (TextView) findViewCached(usernameViewId);
            username.setText(user.getUsername());
            TextView nick = (TextView) findViewCached(nicknameViewId);
            nick.setText(user.getUsername());

            RelativeLayout changePassword = (RelativeLayout) findViewCached(changePasswordLayoutId);
            changePassword.setVisibility(View.VISIBLE);
        } else {
            TextView username = (TextView) findViewCached(usernameViewId);
            username.setText(user.getNickName());
            TextView nick = (TextView) findViewCached(nicknameViewId);
            nick.setText(user.getNickName());

            RelativeLayout changePassword = (RelativeLayout) findViewCached(changePasswordLayoutId);
            changePassword.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the membership block from UserManager.isVip and the current user's VIP fields. For a
     * VIP, vipType "0" puts 长期 (long-term) in the days field, an empty or null vipDay hides the
     * whole days row, and otherwise the row is shown with vipDay as is. A non-VIP sees the buy
     * button, the plain-user label and 0 days.
     */
    private void refreshVipInfo() {
        User user = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            final TextView continueVip = (TextView) findViewCached(continueVipViewId);
            continueVip.setVisibility(View.GONE);

            TextView vipState = (TextView) findViewCached(vipStateViewId);
            vipState.setText("已开通会员");

            TextView vipType = (TextView) findViewCached(vipTypeViewId);
            vipType.setText(VipTypeConverter.getVipTypeName(user.getVipType()));

            // The "0" and non-VIP branches do not touch the days row's visibility, so it keeps
            // whatever the layout or an earlier call set.
            if ("0".equals(user.getVipType())) {
                TextView leftDay = (TextView) findViewCached(vipAvailableDaysViewId);
                leftDay.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) findViewCached(
                        limitDayLayoutId);
                limitDayLayout.setVisibility(View.GONE);
            } else {
                RelativeLayout limitDayLayout = (RelativeLayout) findViewCached(
                        limitDayLayoutId);
                limitDayLayout.setVisibility(View.VISIBLE);
                TextView leftDay = (TextView) findViewCached(vipAvailableDaysViewId);
                leftDay.setText(user.getVipDay());
            }
        } else {
            final TextView continueVip = (TextView) findViewCached(continueVipViewId);
            continueVip.setVisibility(View.VISIBLE);

            TextView vipState = (TextView) findViewCached(vipStateViewId);
            vipState.setText("未开通会员");

            TextView vipType = (TextView) findViewCached(vipTypeViewId);
            vipType.setText("普通用户");

            TextView leftDay = (TextView) findViewCached(vipAvailableDaysViewId);
            leftDay.setText("0");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    /**
     * Sets up the top bar, registers the VIP result launcher and fills both info blocks once; the
     * back button simply finishes the activity.
     */
    @Override
    protected void initViews() {

        ((QMUITopBarLayout) findViewCached(topBarLayoutId)).setTitle("个人中心");
        ((QMUITopBarLayout) findViewCached(topBarLayoutId)).addLeftImageButton(R.mipmap.login_back,
                R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        finish();
                    }
                });

        // The Activity Result API requires registration before the activity is started, so it
        // happens during view setup rather than on click. Only RESULT_OK refreshes the VIP block;
        // a cancelled purchase leaves it unchanged.
        vipResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    public void onActivityResult(final ActivityResult it) {
                        if (it.getResultCode() == Activity.RESULT_OK) {
                            refreshVipInfo();

                        }
                    }

                });

        refreshUserInfo();
        refreshVipInfo();
    }


    /**
     * Raw map from view id to View, created lazily by findViewCached.
     */
    private HashMap viewCache;

    // Looks up views by id once and caches them
    public View findViewCached(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // An id with no view stores null, which reads back as a miss, so such ids are looked up
        // again on every call.
        View view = (View) viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    /**
     * Dispatches by identity against the cached views, so it matches only the exact instances
     * found through findViewCached; a view that is none of the four is ignored.
     */
    public final void userBtnClick(View view) {
        if (view == (RelativeLayout) findViewCached(changePasswordLayoutId)) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (view == (TextView) findViewCached(continueVipViewId)) {
            if (vipResultLauncher != null) {
                vipResultLauncher.launch(new Intent(this, VipActivity.class));
            }
        } else if (view == (TextView) findViewCached(logoutViewId)) {
            // Same sequence as a successful deletion, but done locally with no server call.
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast toast = Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT);
            toast.show();
            finish();
        } else if (view == (TextView) findViewCached(deleteAccountViewId)) {
            showDeleteAccountDialog();
        }
    }

}
