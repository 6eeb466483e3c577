/*
 * Binds LauncherActivity's splash container from a view tree and clears it on unbind. Because the
 * lookup is optional, the field stays null when the layout lacks that id, instead of the bind
 * failing.
 */
package com.brivitro.overtime.calculator.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivitro.overtime.calculator.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;
        target.mSplashContainer = Utils.findOptionalViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        if (target != null) {
            target.mSplashContainer = null;
            target = null;
        }
    }
}
