/*
 * Screen where a signed-in user changes their password. The submit button runs validateAndSubmit,
 * which checks the three fields in order and calls updatePassword only if all pass. updatePassword
 * posts the encoded old and new passwords with the current username; on a 200 reply it saves the
 * returned User carrying the encoded new password and closes. View lookups go through
 * findCachedView, which keeps found views in a map.
 */
package com.brivitro.overtime.calculator.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.util.PasswordEncoder;
import com.brivitro.overtime.calculator.util.UserManager;
import com.brivitro.overtime.calculator.loginAndVip.model.ApiModel;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;

public final class ChangePasswordActivity extends BaseActivity {
    /**
     * Lazily created by findCachedView; maps a view id to the View found for it.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId)).setTitle("修改密码");
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.finish();
            }
        });
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId)).setBackgroundAlpha(0);
        ((QMUIAlphaImageButton)this.findCachedView(ViewIds.submitButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.validateAndSubmit();
            }
        });
    }

    /**
     * Checks stop at the first failure and show one error toast, in this order: empty old
     * password, empty new password, new password under 6 chars, then confirmation mismatch. For
     * example, a new password "abc12" fails on length (5 < 6) before the confirmation field is
     * read.
     */
    private final void validateAndSubmit() {
        EditText editText = (EditText)this.findCachedView(ViewIds.et_password);
        String oldPwd = editText.getText().toString();
        if (oldPwd.length() == 0) {
            showErrorToast((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId), "请输入旧密码");
        } else {
            editText = (EditText)this.findCachedView(ViewIds.et_password1);
            String newPwd = editText.getText().toString();
            if (newPwd.length() == 0) {
                showErrorToast((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId), "请输入新密码");
            } else if (newPwd.length() < 6) {
                showErrorToast((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId), "新密码的长度不能少于6个字符");
            } else {
                EditText confirmText = (EditText)this.findCachedView(ViewIds.et_password2);
                String rePwd = confirmText.getText().toString();
                // Exact String comparison, so a trailing space in either field counts as a
                // mismatch.
                if (rePwd.equals(newPwd)) {
                    this.updatePassword(oldPwd, newPwd);
                } else {
                    showErrorToast((QMUITopBarLayout)this.findCachedView(ViewIds.topBarLayoutId), "密码不一致");
                }

            }
        }
    }

    /**
     * The new password is encoded once, and the same value is both sent and written into the saved
     * User, so the stored copy equals what was submitted.
     */
    private final void updatePassword(final String oldPwd, final String newPwd) {
        this.showLoadingDialog("请稍后...");
        final String encodeNewPwd = PasswordEncoder.encode(newPwd);
        // The username comes from UserManager's current user, so a signed-in user is required; a
        // null current user would throw NullPointerException here before any request is made.
        // RxLife.toMain delivers the result on the main thread, tied to this activity's lifecycle.
        RxHttp.postForm("api/updatePsw").add("appid", "YOUR_APP_ID").add("username", UserManager.getInstance().getCurUser().getUsername()).add("oldPsw", PasswordEncoder.encode(oldPwd)).add("newPsw", encodeNewPwd).asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel t) {
                dismissLoadingDialog();
                if (t.getCode() == 200) {
                    Toast toast = Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = t.getObj();
                    user.setPassword(encodeNewPwd);
                    UserManager.getInstance().saveUser(user);
                    ChangePasswordActivity.this.finish();
                } else if (TextUtils.isEmpty(t.getMsg())) {
                    showErrorToast(findCachedView(ViewIds.topBarLayoutId), "网络异常，请重试！");
                } else {
                    showErrorToast(findCachedView(ViewIds.topBarLayoutId), t.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            // Runs on request or parsing errors; dismisses the dialog and shows a fixed failure
            // message.
            @Override
            public final void accept(Throwable it) {
                dismissLoadingDialog();
                showErrorToast(findCachedView(ViewIds.topBarLayoutId), "密码修改失败");
            }
        });
    }

    /**
     * Looks the id up in the map; on a miss it calls findViewById and stores the result. A null
     * result is stored too, but get returns null again, so the next call repeats the search.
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
}
