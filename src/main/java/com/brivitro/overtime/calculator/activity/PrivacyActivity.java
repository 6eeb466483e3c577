/*
 * Opens a policy page and fills it from the server. Companion.start puts the type into the intent,
 * and initViews reads it back, using 0 when it is absent. The type picks a title from TITLES and
 * is sent in a form POST. The reply's privContent is then placed in the content view.
 */
package com.brivitro.overtime.calculator.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivitro.overtime.calculator.App;
import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.ViewIds;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.loginAndVip.model.PolicyModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import rxhttp.wrapper.param.RxHttp;

/**
 * Shows a policy text that the backend answers: type 0 the privacy policy, 1 the user agreement,
 * 2 the VIP service agreement.
 */
public final class PrivacyActivity extends BaseActivity {
    /**
     * A static holder shaped like a Kotlin companion, so callers write
     * PrivacyActivity.Companion.start(...).
     */
    public static final Companion Companion = new Companion();
    private static final String TYPE = "TYPE";
    /**
     * Indexed by the type extra, so the order must match types 0, 1 and 2.
     */
    private static final String[] TITLES = {"隐私政策", "用户协议", "会员服务协议"};

    public static final class Companion {
        private Companion() {
        }

        public void start(Context context, int type) {
            context.startActivity(new Intent(context, PrivacyActivity.class).putExtra(TYPE, type));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        int type = getIntent().getIntExtra(TYPE, 0);
        QMUITopBarLayout topBar = findViewById(ViewIds.topBarLayoutId);
        topBar.setTitle(TITLES[type]);
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        TextView content = findViewById(R.id.content);
        // The request is asynchronous, and RxLife.toMain delivers the callbacks on the main
        // thread, tied to this activity's lifecycle. A network or parse failure goes to
        // showErrorToast with a fixed retry message.
        RxHttp.postForm("api/queryPolicy").add("appid", "YOUR_APP_ID").add("packageName", App.getContext().getPackageName())
                .add("type", type).asClass(PolicyModel.class).to(RxLife.toMain(this))
                .subscribe(model -> {
                    // A reply needs both the success code and a non-null obj; any other reply
                    // shows the server's msg.
                    if (model.code == PolicyModel.SUCCESSCODE && model.obj != null) {
                        content.setText(model.obj.privContent);
                    } else {
                        showErrorToast(content, model.msg);
                    }
                }, error -> showErrorToast(content, "网络异常，请重试！"));
    }
}
