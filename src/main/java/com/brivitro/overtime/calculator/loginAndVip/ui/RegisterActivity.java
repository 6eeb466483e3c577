/*
 * Creates an account, either from a typed username and password or through WeChat authorization,
 * then stores the returned user and closes the screen. registerBtnClick sends taps to
 * attemptRegister, which checks the fields and then calls register. WeChat taps go to
 * startWechatLogin, then WechatAuth, then requestWechatAccessToken, then requestWechatUserInfo,
 * then registerWithWechat. registerWithWechat falls back to login when the server reports code 1.
 * Every success path saves the user through UserManager, posts a UserEvent and opens VipActivity
 * when isBuy is set and the user is not VIP. The isBuy flag comes from the intent extra that
 * Launcher writes, and all views are found through findViewCached.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brivitro.overtime.calculator.App;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.activity.PrivacyActivity;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.util.PasswordEncoder;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.util.WechatAuth;
import com.brivitro.overtime.calculator.loginAndVip.model.ApiModel;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.model.UserEvent;
import com.brivitro.overtime.calculator.loginAndVip.wechatpay.WechatLoginModel;
import com.brivitro.overtime.calculator.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class RegisterActivity extends BaseActivity {
    /**
     * Passes straight to the shared Launcher, which does nothing when context is null.
     */
    public static final void launch(Context context, boolean isBuy) {
        LAUNCHER.start(context, isBuy);
    }

    /**
     * Logs in against api/dologin. It never shows the loading dialog itself because its only
     * caller here, registerWithWechat, reaches it while the dialog from requestWechatAccessToken
     * is still up. Both callbacks dismiss that dialog.
     */
    private final void login(final String username, final String password) {
        // Encoded once so the same value is both sent as pwd and stored on the saved user.
        final String encodePwd = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", encodePwd);
        Application context = App.getContext();
        request.add("packageName", context.getPackageName());
        // RxLife.toMain delivers both callbacks on the main thread, where toasts and views can be
        // touched, and ties the subscription to this activity.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel it){
                dismissLoadingDialog();
                ApiModel apiModel = it;
                // Only code 200 counts as success. Any other code shows the server's msg, or a
                // generic network-error text when msg is empty.
                if (apiModel.getCode() == 200) {
                    Toast toast = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = apiModel.getObj();
                    user.setPassword(encodePwd);
                    // The user is saved before the event is posted, so subscribers that read
                    // UserManager on UserEvent already see the new user.
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // In the buy flow, only a user whose isVip is 0 is sent on to VipActivity.
                    // This screen finishes in every success case either way.
                    if (isBuy) {
                        if (user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                        }
                    }
                    RegisterActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showErrorToast(findViewCached(ViewIds.tipLayout), "网络异常，请重试！");
                } else {
                    showErrorToast(findViewCached(ViewIds.tipLayout), apiModel.getMsg());
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th){
                // A transport or parse failure always ends the dialog and shows a fixed
                // login-failed message.
                dismissLoadingDialog();
                showErrorToast(findViewCached(ViewIds.tipLayout), "登录失败");
            }

        });
    }

    /**
     * Registers a typed account with loginType "1". The dialog is shown before the request and
     * dismissed first thing in both callbacks.
     */
    private final void register(final String username, final String password) {
        showLoadingDialog("请稍后...");
        final String encodePwd = PasswordEncoder.encode(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", encodePwd);
        request.add("loginType", "1");
        Application context = App.getContext();
        request.add("packageName", context.getPackageName());
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel it){
                dismissLoadingDialog();
                // Success is handled exactly as in login: encoded password stored on the user,
                // user saved, event posted, optional VIP screen, then finish.
                if (it.getCode() == 200) {
                    final Toast toast = Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = it.getObj();
                    user.setPassword(encodePwd);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy) {
                        if (user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                        }
                    }
                    RegisterActivity.this.finish();
                }
                else {
                    // Code 1 gets a fixed account-exists message. Other non-200 codes fall back to
                    // the server msg or, if that is empty, the network-error text.
                    if (it.getCode() == 1) {
                        showErrorToast(findViewCached(ViewIds.tipLayout), "账号已存在");
                    }
                    else if (!TextUtils.isEmpty(it.getMsg())) {
                        showErrorToast(findViewCached(ViewIds.tipLayout), it.getMsg());
                    }
                    else {
                        showErrorToast(findViewCached(ViewIds.tipLayout), "网络异常，请重试！");
                    }
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th){
                dismissLoadingDialog();
                showErrorToast(findViewCached(ViewIds.tipLayout), "网络异常，请重试！");
            }

        });
    }

    /**
     * Registers a WeChat user with loginType "2", using the openid as both username and password
     * and sending the WeChat nickname. No dialog is shown here because the one from
     * requestWechatAccessToken stays up across the whole chain.
     */
    private final void registerWithWechat(final WechatUserInfo response) {
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        final String encodePwd = PasswordEncoder.encode(response.openid);
        request.add("appid", "YOUR_APP_ID");
        request.add("username", response.openid);
        request.add("pwd", encodePwd);
        request.add("loginType", "2");
        request.add("nickName", response.nickname);
        Application context = App.getContext();
        request.add("packageName", context.getPackageName());
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel it){
                // The dialog is dismissed inside the success and error branches rather than up
                // front. This keeps it visible on code 1, where login takes over and dismisses it
                // on its own response.
                if (it.getCode() == 200) {
                    dismissLoadingDialog();
                    final Toast toast = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = it.getObj();
                    user.setPassword(encodePwd);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy) {
                        if (user.getIsVip() == 0) {
                            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                        }
                    }
                    RegisterActivity.this.finish();
                }
                else if (it.getCode() == 1) {
                    // The WeChat account is already registered, so log in with it instead
                    login(response.openid, response.openid);
                }
                else {
                    // Any code other than 200 or 1 ends the chain here with the server msg or the
                    // network-error fallback.
                    dismissLoadingDialog();
                    if (TextUtils.isEmpty(it.getMsg())) {
                        showErrorToast(findViewCached(ViewIds.tipLayout), "网络异常，请重试！");
                    }
                    else {
                        showErrorToast(findViewCached(ViewIds.tipLayout), it.getMsg());
                    }
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th){
                dismissLoadingDialog();
                showErrorToast(findViewCached(ViewIds.tipLayout), "网络异常，请重试！");
            }

        });
    }

    /**
     * Checks run in a fixed order and the first failure shows its message and returns. For
     * example, the account "abc" has length 3, which is below 6, so the too-short message appears
     * and the password is never read.
     */
    private final void attemptRegister() {
        final EditText accountText = (EditText)this.findViewCached(ViewIds.etAccount);
        final String username = accountText.getText().toString();
        if (username.length() == 0) {
            this.showErrorToast((LinearLayout)this.findViewCached(ViewIds.tipLayout), "请输入账号");
            return;
        }
        // The account and password minimums are counted in Java chars, so six characters of any
        // kind pass.
        if (username.length() < 6) {
            this.showErrorToast((LinearLayout)this.findViewCached(ViewIds.tipLayout), "账号的长度不能少于6个字符");
            return;
        }
        final EditText passwordText = (EditText)this.findViewCached(ViewIds.etPassword);
        final String password = passwordText.getText().toString();
        if (password.length() == 0) {
            this.showErrorToast((LinearLayout)this.findViewCached(ViewIds.tipLayout), "请输入密码");
            return;
        }
        if (password.length() < 6) {
            this.showErrorToast((LinearLayout)this.findViewCached(ViewIds.tipLayout), "密码的长度不能少于6个字符");
            return;
        }
        final EditText confirmText = (EditText)this.findViewCached(ViewIds.etPassword1);
        final String confirmPassword = confirmText.getText().toString();
        // The comparison uses exact String.equals, so a confirmation that differs only in case or
        // a trailing space is rejected.
        if (!password.equals(confirmPassword)) {
            this.showErrorToast((LinearLayout)this.findViewCached(ViewIds.tipLayout), "密码不一致");
            return;
        }
        // Agreement is held as the selected flag on the agreeCheck ImageView, which a tap on
        // tipLayout toggles. It is checked last, after every field has passed.
        final ImageView imageView = (ImageView)this.findViewCached(ViewIds.agreeCheck);
        if (imageView.isSelected()) {
            // The confirmation was just proven equal to password, so passing it sends the same
            // value.
            this.register(username, confirmPassword);
            return;
        }
        this.showErrorToast((LinearLayout)this.findViewCached(ViewIds.tipLayout), "请阅读并勾选用户协议");
    }

    /**
     * Exchanges the authorization code from WechatAuth at WeChat's OAuth access_token endpoint.
     * This is where the loading dialog for the whole WeChat chain is first shown.
     */
    private final void requestWechatAccessToken(final String code) {
        showLoadingDialog("正在登录...");
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
        // On success only openid and access_token are handed to the next step. The dialog stays
        // up.
        RxHttp.get(format).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public void accept(WechatLoginModel wechatLoginModel){
                requestWechatUserInfo(wechatLoginModel.openid, wechatLoginModel.access_token);
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th){
                // Only failures end the chain here, by dismissing the dialog and showing the retry
                // message.
                dismissLoadingDialog();
                showErrorToast(findViewCached(ViewIds.tipLayout), "登录失败，请重试");
            }

        });
    }

    /**
     * Fetches the WeChat profile with the token and openid, asking for zh_CN text. The result
     * feeds registerWithWechat.
     */
    private final void requestWechatUserInfo(final String openid, final String accessToken) {
        final String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openid);
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public void accept(WechatUserInfo userInfo){
                // A non-empty errcode means WeChat rejected the request
                if (userInfo.errcode != null) {
                    // An errcode that is null or empty counts as success. Only a non-empty value
                    // stops the chain and clears the dialog.
                    if (userInfo.errcode.length() != 0) {
                        dismissLoadingDialog();
                        showErrorToast(findViewCached(ViewIds.tipLayout), "登录失败，请重试");
                        return;
                    }
                }
                // Hands the whole profile on, since registerWithWechat needs both openid and
                // nickname.
                registerWithWechat(userInfo);
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th){
                dismissLoadingDialog();
                showErrorToast(findViewCached(ViewIds.tipLayout), "登录失败，请重试");
            }

        });
    }

    /**
     * Starts WeChat authorization only after the agreement box is selected, so an unticked box
     * never reaches WechatAuth.
     */
    private final void startWechatLogin() {
        final ImageView imageView = (ImageView)this.findViewCached(ViewIds.agreeCheck);
        if (!imageView.isSelected()) {
            this.showErrorToast((LinearLayout)this.findViewCached(ViewIds.tipLayout), "请阅读并勾选用户协议");
            return;
        }
        // init runs on every attempt, before getInstance is read.
        WechatAuth.init((Context)this, "YOUR_WECHAT_APP_ID");
        final WechatAuth instance = WechatAuth.getInstance();

        instance.login(new WechatAuth.AuthCallback() {
            @Override
            public void onFailure() {
                // Failure and cancel only show a toast. No loading dialog exists yet at this
                // point, so there is none to dismiss.
                showErrorToast(findViewCached(ViewIds.tipLayout), "登录失败");
            }

            @Override
            public void onCancel() {
                showErrorToast(findViewCached(ViewIds.tipLayout), "用户取消");
            }

            @Override
            public void onSuccess(String code) {
                // The code is the only thing passed on. The dialog and network work begin in
                // requestWechatAccessToken.
                requestWechatAccessToken(code);
            }

        });
    }

    /**
     * Map from view id to view, created lazily by findViewCached and owned by this activity.
     */
    private HashMap viewCache;
    /**
     * The single Launcher; its private constructor stops any other instance.
     */
    public static final Launcher LAUNCHER = new Launcher();

     /**
      * Set from the intent in initViews. It is read by every success handler and forwarded to
      * LoginActivity.
      */
     private boolean isBuy;

    /**
     * One handler for all tappable views. It compares the tapped view with each cached view in
     * turn, and the first match picks the action.
     */
    public final void registerBtnClick(final View view) {
        if (view.equals(this.findViewCached(ViewIds.passwordOp))) {
             // For passwordOp, selected means visible. A cleared flag shows the hide icon and
             // masks the text with PasswordTransformationMethod, while a set flag uses
             // HideReturnsTransformationMethod to show plain text.
             QMUIAlphaImageButton passwordOpButton;
            (passwordOpButton = (QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp)).setSelected(!(passwordOpButton = (QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp)).isSelected());
            if (! (passwordOpButton = (QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp)).isSelected()) {
                ((QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                final EditText passwordEdit;
                (passwordEdit = (EditText)this.findViewCached(ViewIds.etPassword)).setTransformationMethod((TransformationMethod)PasswordTransformationMethod.getInstance());
            }
            else {
                ((QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                final EditText passwordEdit;
                (passwordEdit = (EditText)this.findViewCached(ViewIds.etPassword)).setTransformationMethod((TransformationMethod)HideReturnsTransformationMethod.getInstance());
            }
            ((EditText)this.findViewCached(ViewIds.etPassword)).setSelection(((EditText)this.findViewCached(ViewIds.etPassword)).length());
        }
        else if (view.equals(this.findViewCached(ViewIds.password1Op))) {
             // Same toggle as above, applied to password1Op and the confirmation field
             // etPassword1.
             QMUIAlphaImageButton password1OpButton;
            (password1OpButton = (QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op)).setSelected(!(password1OpButton = (QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op)).isSelected());
            if (! (password1OpButton = (QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op)).isSelected()) {
                ((QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                final EditText confirmEdit;
                (confirmEdit = (EditText)this.findViewCached(ViewIds.etPassword1)).setTransformationMethod((TransformationMethod)PasswordTransformationMethod.getInstance());
            }
            else {
                ((QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                final EditText confirmEdit;
                (confirmEdit = (EditText)this.findViewCached(ViewIds.etPassword1)).setTransformationMethod(
                        (TransformationMethod)HideReturnsTransformationMethod.getInstance());
            }
            ((EditText)this.findViewCached(ViewIds.etPassword1)).setSelection(((EditText)this.findViewCached(ViewIds.etPassword1)).length());
        }
        else if (view.equals(this.findViewCached(ViewIds.registerBtn))) {
            this.attemptRegister();
        }
        else if (view.equals(this.findViewCached(ViewIds.wechatLoginBtn))) {
            this.startWechatLogin();
        }
        else if (view.equals(this.findViewCached(ViewIds.tipLayout))) {
             // A tap on tipLayout flips agreeCheck and sets its icon from the new state. The same
             // layout also anchors the error toasts.
             ImageView agreeView;
            (agreeView = (ImageView)this.findViewCached(ViewIds.agreeCheck)).setSelected(!(agreeView = (ImageView)this.findViewCached(ViewIds.agreeCheck)).isSelected());
            (agreeView = (ImageView)this.findViewCached(ViewIds.agreeCheck)).setImageResource(agreeView.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        }
        else if (view.equals(this.findViewCached(ViewIds.privacyText))) {
            // privacyText and agreementText both open PrivacyActivity and differ only in the
            // argument, 0 or 1.
            PrivacyActivity.Companion.start(this, 0);
        }
        else if (view.equals(this.findViewCached(ViewIds.agreementText))) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout that BaseActivity inflates for this screen.
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        // Pairs with the top bar's background alpha of 0 set in initViews.
        return true;
    }

    /**
     * Sets up the top bar's back and "password login" buttons, registers the result launcher for
     * LoginActivity and the app with the WeChat SDK, and finally reads isBuy.
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findViewCached(ViewIds.topBarLayoutId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener((View.OnClickListener)new View.OnClickListener(){
                    @Override
                    public final void onClick(View it) {
                        RegisterActivity.this.finish();
                    }
                });
        ((QMUITopBarLayout)this.findViewCached(ViewIds.topBarLayoutId)).setBackgroundAlpha(0);
        // Activity result launchers must be registered before the activity is started, so this is
        // done during setup and only launched later from the click listener.
        final ActivityResultLauncher<Intent> loginLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult it){
                // When LoginActivity returns RESULT_OK, this screen closes too, so the user lands
                // past both screens.
                if (it.getResultCode() == RESULT_OK) {
                    RegisterActivity.this.finish();
                }
            }

        });
        final QMUITopBarLayout topBarLayout = (QMUITopBarLayout)this.findViewCached(ViewIds.topBarLayoutId);
        final Button topBarRightBtn = topBarLayout.addRightTextButton("密码登录", R.id.top_bar_right_text);
        topBarRightBtn.setTextColor(Color.parseColor("#AEAEAE"));
        topBarRightBtn.setOnClickListener((View.OnClickListener)new View.OnClickListener(){
            @Override
            public final void onClick(View it) {
                final Intent intent = new Intent((Context)RegisterActivity.this, LoginActivity.class);
                // isBuy is read at the end of initViews, but the click can only happen afterwards,
                // so the forwarded value is already set.
                intent.putExtra("isBuy", isBuy);
                loginLauncher.launch(intent);
            }
        });
        // Registers the app id with the WeChat SDK so later authorization requests can be sent.
        WXAPIFactory.createWXAPI((Context)this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        // A missing extra defaults to false, which turns off the VIP redirect in all success
        // handlers.
        this.isBuy = this.getIntent().getBooleanExtra("isBuy", false);
    }

    // Caches view lookups by id
    public View findViewCached(final int i) {
        // Lazy creation means the first lookup of any id allocates the map.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view;
        // A hit returns the stored view. A miss calls findViewById and stores the result, so
        // repeat calls with the same id skip the tree search. A null result reads back as null, so
        // such an id is searched again on each call.
        if ((view = (View)this.viewCache.get((Object)i)) == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, (View)view);
        }
        return view;
    }

    /**
     * Holds the start logic, which is reached only through LAUNCHER.
     */
    public static final class Launcher
    {
        private Launcher() {
        }
        public final void start(final Context context, final boolean isBuy) {
            // A null context is ignored silently. Otherwise isBuy is sent as the "isBuy" extra
            // that initViews reads.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[] { TuplesKt.to("isBuy", isBuy) });
            }
        }
    }
}
