/*
 * Launch screen that leaves the privacy decision to PrivacyDialog.showPrivacy. When the dialog is
 * shown, accepting opens LauncherActivity and closes this screen, while declining only closes it.
 */
package com.brivitro.overtime.calculator.activity;

import com.brivitro.overtime.calculator.R;
import com.brivitro.overtime.calculator.base.BaseActivity;
import com.brivitro.overtime.calculator.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 启动页
 */

public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        boolean showPrivacy = PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        });
        // False means no dialog appeared, so the user goes straight on to LauncherActivity.
        if (!showPrivacy) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }

}
