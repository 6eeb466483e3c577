package com.brivitro.overtime.calculator;

import android.app.Application;
import android.content.Context;

import com.brivitro.overtime.calculator.util.AppUtils;
import com.qmuiteam.qmui.arch.g_2;
import com.umeng.commonsdk.UMConfigure;

import f.d.a.j_2;

import org.litepal.LitePal;

public class App extends Application {

    private static App instance;

    /**
     * Null before onCreate runs, including during attachBaseContext.
     */
    public static App getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        e.n.a.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other initializers so any of them that call getContext get this
        // instance.
        instance = this;
        j_2.i(true);
        g_2.d(this);
        AppUtils.init(this);
        LitePal.initialize(this);
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", getString(R.string.channel));
    }
}
