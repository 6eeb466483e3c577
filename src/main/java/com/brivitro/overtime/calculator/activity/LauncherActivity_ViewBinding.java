package com.brivitro.overtime.calculator.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.a;

import com.brivitro.overtime.calculator.R;

public class LauncherActivity_ViewBinding implements Unbinder {

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        // Assigns the splash_container view from source to mSplashContainer, which
        // LauncherActivity null-checks.
        target.mSplashContainer = a.c(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }
}
