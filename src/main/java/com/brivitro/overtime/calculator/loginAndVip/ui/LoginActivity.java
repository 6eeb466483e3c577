/*
 * Login screen. loginBtnClick routes taps by comparing the tapped view with cached views: it
 * toggles password visibility, toggles the agreement check, opens the privacy or agreement page,
 * or runs validateLogin. validateLogin requires an account, a password and a checked agreement
 * before doLogin posts the credentials with the encoded password and the package name. On a 200
 * reply the user is saved, a UserEvent is posted and a non-VIP who came from the buy flow is sent
 * to VipActivity; the screen then returns RESULT_OK and closes.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivitro.overtime.calculator.App;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.PrivacyActivity;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.util.PasswordEncoder;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.loginAndVip.model.ApiModel;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 登录页面
 */
public final class LoginActivity extends BaseActivity {
    /**
     * Set from the "isBuy" intent extra and false when absent; decides whether a non-VIP login
     * leads on to VipActivity.
     */
    private boolean fromBuy;
    /**
     * Lazily created map from view id to View, filled by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId)).setBackgroundAlpha(0);
        this.fromBuy = this.getIntent().getBooleanExtra("isBuy", false);
    }


    /**
     * Checks in order and stops at the first problem, showing a toast anchored on the agreement
     * row: empty account, empty password, unchecked agreement. Only when all pass does it call
     * doLogin with the raw typed values.
     */
    private final void validateLogin() {
        EditText editText = (EditText)this.findCachedView(ViewIds.et_account);
        String account = editText.getText().toString();
        if (account.length() == 0) {
            showErrorToast((LinearLayout)this.findCachedView(ViewIds.agreeLayout), "请输入账号");
        } else {
            editText = (EditText)this.findCachedView(ViewIds.et_password);
            String password = editText.getText().toString();
            if (password.length() == 0) {
                showErrorToast((LinearLayout)this.findCachedView(ViewIds.agreeLayout), "请输入密码");
            } else {
                ImageView agree = (ImageView)this.findCachedView(ViewIds.agree);
                // The agree image's selected state serves as the checkbox; it changes only when
                // the agreement row is tapped in loginBtnClick.
                if (!agree.isSelected()) {
                    showErrorToast((LinearLayout)this.findCachedView(ViewIds.agreeLayout), "请阅读并勾选用户协议");
                } else {
                    this.doLogin(account, password);
                }

            }
        }
    }

    private final void doLogin(final String account, String password) {
        this.showLoadingDialog("正在登录...");
        // Encoded once; the same string is sent as pwd and later stored in the saved User.
        final String encodePwd = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin").add("appid", "YOUR_APP_ID").add("username", account).add("pwd", encodePwd);
        // The app's package name is sent with the credentials, taken from the application context.
        Application context = App.getContext();
        request.add("packageName", context.getPackageName()).asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissLoadingDialog();
                // Only code 200 counts as success; any other code shows the server message or a
                // generic fallback.
                if (apiModel.getCode() == 200) {
                    Toast toast = Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = apiModel.getObj();
                    user.setPassword(encodePwd);
                    UserManager.getInstance().saveUser(user);
                    // Posted after the user has been handed to UserManager.saveUser.
                    EventBus.getDefault().post(new UserEvent());
                    // For example, arriving with isBuy true and a reply with isVip 0 opens
                    // VipActivity before this screen finishes; with isVip 1, or with isBuy false,
                    // the screen just finishes.
                    if (LoginActivity.this.fromBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }

                    // A caller that started this screen for a result sees success.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showErrorToast(findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    showErrorToast(findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            // Runs on network or parsing errors; dismisses the dialog and shows a fixed failure
            // message.
            @Override
            public final void accept(Throwable it) {
                dismissLoadingDialog();
                showErrorToast(findCachedView(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Same cache as in ChangePasswordActivity: a lookup by id, then findViewById on a miss with
     * the result stored. A null result is not remembered as absent, so that id is searched again
     * on each call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Single click handler for several views: it compares v against each cached view in turn, acts
     * on the first match, and does nothing for any other view.
     */
    public final void loginBtnClick(View v){
        if (v.equals(this.findCachedView(ViewIds.passwordOp))) {
            QMUIAlphaImageButton it = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
            it = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
            // Flips the eye button's selected state; selected means the password is shown.
            it.setSelected(!it.isSelected());
            it = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
            EditText passwordText;
            TransformationMethod method;
            // HideReturnsTransformationMethod shows the text plainly, while
            // PasswordTransformationMethod masks it; the icon is switched to match.
            if (it.isSelected()) {
                ((QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                passwordText = (EditText)this.findCachedView(ViewIds.et_password);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                passwordText = (EditText)this.findCachedView(ViewIds.et_password);
                method = PasswordTransformationMethod.getInstance();
            }

            // After the transformation is swapped, the cursor is placed at the end of the password
            // text.
            passwordText.setTransformationMethod(method);
            ((EditText)this.findCachedView(ViewIds.et_password)).setSelection(((EditText)this.findCachedView(ViewIds.et_password)).length());
        } else if (v.equals(this.findCachedView(ViewIds.loginButton))) {
            this.validateLogin();
        } else if (v.equals(this.findCachedView(ViewIds.agreeLayout))) {
            ImageView it = (ImageView)this.findCachedView(ViewIds.agree);
            it = (ImageView)this.findCachedView(ViewIds.agree);
            // Toggles the agreement check and swaps its icon to the checked or unchecked image;
            // validateLogin reads this selected state.
            it.setSelected(!it.isSelected());
            it = (ImageView)this.findCachedView(ViewIds.agree);
            boolean selected = it.isSelected();
            ((ImageView)this.findCachedView(ViewIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v.equals(this.findCachedView(ViewIds.privacyPolicy))) {
            // The privacy-policy view opens PrivacyActivity with 0, and the user-agreement view
            // opens it with 1.
            PrivacyActivity.Companion.start(this, 0);
        } else if (v.equals(this.findCachedView(ViewIds.userAgreement))) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }
}
